// Part of the stand-in server (see StandInServer): the operations of the start and the sign-in:
// the profile, the associations, the libraries and their forms, the subforms, the logos.
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.xml.datatype.DatatypeFactory;

final class StartOps {

    private StartOps() {
    }

    /** A data file of XML, with the blanks between its elements taken out (the client reads every child node). */
    static String xmlFile(StandInServer s, File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8").trim().replaceAll(">\\s+<", "><")
                .replace("$SERVER$", s.base);
    }

    static String base64(File file) throws IOException {
        return Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath()));
    }

    static void register(final StandInServer s) {
        s.register("Noop", call -> StandInServer.ok(""));

        s.register("GetZFUserProfile", call -> {
            Account a = call.account();
            String profile = xmlFile(s, a.file("profile.xml"));
            GregorianCalendar now = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            String extra = "<ServerTimeStamp>" + DatatypeFactory.newInstance().newXMLGregorianCalendar(now).toXMLFormat()
                    + "</ServerTimeStamp>";
            File options = a.file("options.xml");
            if (options.exists())
                extra += "<Options>" + Xml.escape(new String(Files.readAllBytes(options.toPath()), "UTF-8")) + "</Options>";
            return StandInServer.ok("<Object>" + extra + profile.substring("<Object>".length()));
        });

        s.register("SaveZFOUserPreferences", call -> {
            Files.write(call.account().file("options.xml").toPath(), call.text("xmlData").getBytes("UTF-8"));
            return StandInServer.ok("");
        });

        s.register("GetAssociationsWSpecialLogin", call -> StandInServer.ok(xmlFile(s, s.file("associations.xml"))));

        s.register("GetUserLibrariesAndForms", call -> {
            call.account();
            return StandInServer.ok(xmlFile(s, s.file("libraries.xml")));
        });

        s.register("GetZFOFormZFX", call -> {
            call.account();
            String name = call.text("formId").toLowerCase().replaceAll("[{}]", "") + "_v_"
                    + call.text("version").replace('.', '_') + ".bin";
            File[] libraries = s.file("cdn").listFiles(File::isDirectory);
            if (libraries != null)
                for (File lib : libraries) {
                    File form = new File(new File(lib, call.text("version")), name);
                    if (form.isFile())
                        return StandInServer.ok("<String>" + base64(form) + "</String>");
                }
            throw new StandInServer.Refused("Form " + call.text("formId") + " version " + call.text("version") + " not found");
        });

        s.register("GetZFOSubformsZFX", call -> {
            call.account();
            File subforms = s.file("cdn/subforms/1.0/subforms.bin");
            if (!subforms.isFile())
                throw new StandInServer.Refused("No subforms");
            return StandInServer.ok("<String>" + base64(subforms) + "</String>");
        });

        s.register("GetZFOLogo", call -> {
            File logo = call.account().file("logos/" + new File(call.text("logoNameOrSupportId")).getName());
            if (!logo.isFile())
                throw new StandInServer.Refused("Logo " + call.text("logoNameOrSupportId") + " not found");
            return StandInServer.ok("<String>" + base64(logo) + "</String>");
        });

        s.register("CheckUserDoesDocMgt", call -> {
            call.account();
            Account agent = Account.find(s, "memberId", call.text("agentId"));
            if (agent == null || !Boolean.parseBoolean(agent.get("docManagement")))
                throw new StandInServer.Refused("The agent does not use document management");
            return StandInServer.ok("");
        });
    }
}
