// Part of the stand-in server (see StandInServer): the clause operations of the zipForm web service.
// The clause levels come from clausestatus.xml; each account keeps its clauses in its clauses.xml,
// one ZFOClause element per clause, as the client sends them. A save replaces the clauses of each
// level that it names (status, location and library); a delete drops those of the level it names.
// The status list is the same for everyone: the client asks for it without credentials.
package standin;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class ClauseOps {

    private ClauseOps() {
    }

    /** Which level a ZFOClause belongs to; the empty location id stands for none, as the client reads it. */
    static String level(Element clause) {
        String location = text(clause, "LocationId").replace("00000000-0000-0000-0000-000000000000", "");
        return text(clause, "StatusName").toLowerCase() + "|" + location.toLowerCase() + "|" + text(clause, "LibraryName");
    }

    static String text(Element parent, String name) {
        Element e = Xml.child(parent, name);
        return e == null ? "" : e.getTextContent().trim();
    }

    static Document load(Account a) throws Exception {
        File file = a.file("clauses.xml");
        return StandInServer.parse(file.isFile() ? Files.readAllBytes(file.toPath()) : "<Object/>".getBytes());
    }

    /** Removes the stored clauses of the given levels, then adds the clauses given (their elements only). */
    static void store(Account a, Set<String> levels, Element given) throws Exception {
        Document doc = load(a);
        Element root = doc.getDocumentElement();
        for (Node n = root.getFirstChild(), next; n != null; n = next) {
            next = n.getNextSibling();
            if (!(n instanceof Element) || levels.contains(level((Element) n)))
                root.removeChild(n);
        }
        for (Node n = given == null ? null : given.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && Xml.localName(n).equals("ZFOClause") && text((Element) n, "Category").length() > 0) {
                Element clause = doc.createElement("ZFOClause");
                for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
                    if (c instanceof Element)
                        clause.appendChild(doc.importNode(c, true));
                root.appendChild(clause);
            }
        Files.write(a.file("clauses.xml").toPath(), Xml.toString(doc).getBytes("UTF-8"));
    }

    static void register(final StandInServer s) {
        s.register("GetClausesStatusList", call -> StandInServer.ok(StartOps.xmlFile(s, s.file("clausestatus.xml"))));

        s.register("GetZFOClauses", call -> StandInServer.ok(Xml.toString(load(call.account()).getDocumentElement())));

        s.register("SaveZFOClauses", call -> {
            Account a = call.account();
            Element given = call.params.get("ZFOClauses");
            Set<String> levels = new HashSet<String>();
            for (Node n = given == null ? null : given.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element)
                    levels.add(level((Element) n));
            if (levels.isEmpty())
                return "<Message>Nothing to save.</Message>";
            store(a, levels, given);
            return StandInServer.ok("");
        });

        s.register("DeleteZFOClause", call -> {
            Account a = call.account();
            Element level = call.params.get("ZFOClause");
            if (level == null || text(level, "StatusName").length() == 0)
                throw new StandInServer.Refused("No clause level to delete");
            store(a, Set.of(level(level)), null);
            return StandInServer.ok("");
        });
    }
}
