/*
 * Drives ClsClausesManager against the server from Running: each test seeds the clauses document
 * at CLAUSES, loads a manager from it, then imports, saves or exports .cls files. Where it can, a
 * test checks the result twice: once in the manager that did the work, and once in a manager built
 * afresh on the same program, which must show what the server kept. The helpers build the inputs
 * and flatten the loaded levels into "category/title" keys, so results compare as maps.
 * MainPanel._strClausesPath and the user's role are shared static state, and the tests that change
 * them restore them in finally blocks.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.sylabex.components.Reportable;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Running;

// The clauses manager on the stand-in server: the .cls formats, the server round trip and the role rules.
class ClsClausesManagerTest {

    /**
     * Server-side path of the clauses document. fresh overwrites it at the start of a test, so
     * clauses from one test do not leak into another.
     */
    static final String CLAUSES = "accounts/pat.sample/clauses.xml";

    /**
     * JUnit gives each test a new directory, which is removed afterwards; imported and exported
     * files are written there.
     */
    @TempDir
    Path dir;

    /** "category/title" to text, of the clauses of that level, as the manager loaded them. */
    static Map<String, String> clauses(ClsClausesManager cm, String level) {
        // A TreeMap keyed by "category/title" keeps the last text for a repeated key. Map equality
        // ignores order, so the result compares directly with a Map.of value.
        Map<String, String> found = new TreeMap<String, String>();
        // Every level is cast to ClsLevel, and only levels whose status name matches are
        // flattened; category Repairs with title Roof gives the key "Repairs/Roof".
        for (Reportable r : cm.getZFOClauses(false))
            if (((ClsLevel) r)._strStatusName.equals(level))
                for (ClsCategories c : ((ClsLevel) r).Categories)
                    for (ClsTitle t : c.Titles)
                        found.put(c._strCategory + "/" + t._strTitle, t._strText);
        return found;
    }

    /**
     * The values are concatenated without XML escaping, so callers pass text free of markup
     * characters.
     */
    static String zfoClause(String level, String category, String title, String text) {
        return "<ZFOClause><StatusName>" + level + "</StatusName><Category>" + category + "</Category><Title>" + title
                + "</Title><Text>" + text + "</Text></ZFOClause>";
    }

    /**
     * Wraps the given elements in one Object root, writes them to CLAUSES, and loads a new manager
     * from that document; an empty string gives a document with no clauses.
     */
    ClsClausesManager fresh(String serverClauses) throws Exception {
        Running.server().write(CLAUSES, "<Object>" + serverClauses + "</Object>");
        ClsClausesManager cm = new ClsClausesManager(Running.program());
        cm.loadClauses();
        return cm;
    }

    /**
     * Returns the written file as a File, because ImportClauses takes a list of File.
     */
    File file(String name, String text) throws Exception {
        return Files.writeString(dir.resolve(name), text).toFile();
    }

    @Test
    void importReadsTheXmlTheOldAndTheClausesFormats() throws Exception {
        ClsClausesManager cm = fresh("");
        // One file per import format: ZFOClause XML in an Object root, the older bracketed
        // key=value form, and clause elements with category and title attributes. All three feed
        // the memberclause level.
        List<File> files = List.of(
                file("agentclauses.cls", "<Object>" + zfoClause("memberclause", "Financing", "Loan approval", "Subject to a loan.") + "</Object>"),
                file("deposit.cls", "[clause]\ncategory=Escrow\ntitle=Deposit\n[ml1]\nline1=Buyer will deposit $1,000 \nline2=within 3 days.\n"),
                file("desktop.cls", "<clauses>\n<member>\n<clause category=\"Repairs\" title=\"Roof\">Seller will repair the roof.</clause>\n"
                        + "<clause category=\"Repairs\" title=\"Furnace\">Seller will service the furnace.</clause>\n</member>\n\n</clauses>\n"));
        cm.ImportClauses(new ArrayList<File>(files), false);

        // The older form's text is its ml1 lines joined with nothing between them: "Buyer will
        // deposit $1,000 " (with its trailing space) plus "within 3 days." gives the expected
        // sentence.
        Map<String, String> expected = Map.of("Financing/Loan approval", "Subject to a loan.",
                "Escrow/Deposit", "Buyer will deposit $1,000 within 3 days.",
                "Repairs/Roof", "Seller will repair the roof.", "Repairs/Furnace", "Seller will service the furnace.");
        assertEquals(expected, clauses(cm, "memberclause"));
        // This second manager is never given loadClauses, yet it must show the same four clauses,
        // so the import has to have reached the server and not only memory.
        assertEquals(expected, clauses(new ClsClausesManager(Running.program()), "memberclause"),
                "the server keeps what was imported");
    }

    @Test
    void clausesFormatImportEndsAndTakesARepeatedClauseOnce() throws Exception {
        ClsClausesManager cm = fresh("");
        String roof = "<clause category=\"Repairs\" title=\"Roof\">Seller will repair the roof.</clause>\n";
        File file = file("desktop.cls", "<clauses>\n<member>\n" + roof + roof + "</member>\n</clauses>\n");
        // The preemptive timeout runs the import on another thread and fails the test after 20
        // seconds, so a hang on the repeated clause shows up as a failure.
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> cm.ImportClauses(new ArrayList<File>(List.of(file)), false));
        // Roof titles are counted across every level and category, so a duplicate kept under
        // another level would also fail.
        int roofs = 0;
        for (Reportable r : cm.getZFOClauses(false))
            for (ClsCategories c : ((ClsLevel) r).Categories)
                for (ClsTitle t : c.Titles)
                    roofs += t._strTitle.equals("Roof") ? 1 : 0;
        assertEquals(1, roofs);
    }

    @Test
    void savingOneOfficesClausesKeepsTheOtherOfficesInTheLocalFile() throws Exception {
        // The first %s takes the office's LocationId and the second takes the title.
        String office = "<ZFOClause><StatusName>locationclause</StatusName><LocationId>%s</LocationId><Category>Repairs</Category>"
                + "<Title>%s</Title><Text>Seller will see to it.</Text></ZFOClause>";
        ClsClausesManager cm = fresh(String.format(office, "{0FF1CE00-0000-4000-8000-00000000000A}", "Roof")
                + String.format(office, "{0FF1CE00-0000-4000-8000-00000000000B}", "Furnace"));
        // Saves only the level at index 1 of the manager's list. The local locationclause.cls must
        // still hold both offices' clauses afterwards.
        cm.saveNew((ClsLevel) cm.getZFOClauses(false).get(1), false);
        String saved = Files.readString(Path.of(MainPanel._strClausesPath, "locationclause.cls"));
        assertTrue(saved.contains("Roof") && saved.contains("Furnace"), saved);
    }

    @Test
    void savedClausesComeBackFromTheServerIntoAFreshManager() throws Exception {
        ClsClausesManager cm = fresh("");
        ClsLevel level = new ClsLevel();
        level._strStatusName = "memberclause";
        level._strLocationId = "00000000-0000-0000-0000-000000000000";
        ClsCategories category = new ClsCategories();
        // The category, title and text hold &, <, > and quotes. The save has to escape them and
        // the load has to restore them, or the exact key and text below would not match.
        category._strCategory = "Terms & conditions";
        ClsTitle title = new ClsTitle();
        title._strTitle = "Price <net>";
        title._strText = "Seller's net is \"$250,000\" & no less.";
        category.Titles.add(title);
        level.Categories.add(category);
        // The level is only checked through a new manager afterwards, so this save must reach the
        // server.
        cm.saveNew(level, true);

        assertEquals(Map.of("Terms & conditions/Price <net>", "Seller's net is \"$250,000\" & no less."),
                clauses(new ClsClausesManager(Running.program()), "memberclause"));
    }

    @Test
    void exportedClausesImportIntoAFreshUserFolder() throws Exception {
        ClsClausesManager cm = fresh(zfoClause("memberclause", "Repairs", "Roof", "Seller will repair the roof.")
                + zfoClause("globalclause", "Financing", "Cash offer", "Buyer pays cash."));
        // Every detail row from getClausesList is passed to ExportClauses.
        ArrayList<ClsClausesDetail> all = new ArrayList<ClsClausesDetail>();
        for (Reportable r : cm.getClausesList())
            all.add((ClsClausesDetail) r);
        // The export writes named files under dir/export. brokerclauses.cls must exist, and
        // agentclauses.cls is imported back below.
        assertTrue(cm.ExportClauses(all, dir.resolve("export").toString()));
        assertTrue(Files.exists(dir.resolve("export/brokerclauses.cls")));

        // Kept so the finally block can restore the shared static folder for later tests.
        String userFolder = MainPanel._strClausesPath;
        try {
            // Points the user clauses folder at a new, empty Clauses directory, so the local file
            // the import writes can be checked.
            MainPanel._strClausesPath = Files.createDirectory(dir.resolve("Clauses")).toString();
            cm = fresh("");
            // Only agentclauses.cls is imported, so memberclause holds just the Roof clause, and
            // the import also writes Clauses/memberclause.cls.
            cm.ImportClauses(new ArrayList<File>(List.of(dir.resolve("export/agentclauses.cls").toFile())), false);
            assertEquals(Map.of("Repairs/Roof", "Seller will repair the roof."), clauses(cm, "memberclause"));
            assertTrue(Files.exists(dir.resolve("Clauses/memberclause.cls")));
        } finally {
            MainPanel._strClausesPath = userFolder;
        }
    }

    @Test
    void importTakesOnlyTheLevelsThatTheRoleMayWrite() throws Exception {
        File file = file("brokerclauses.cls", "<Object>" + zfoClause("globalclause", "Financing", "Cash offer", "Buyer pays cash.")
                + zfoClause("memberclause", "Repairs", "Roof", "Seller will repair the roof.") + "</Object>");
        MainPanel main = Running.program();
        try {
            // The empty role and LOCATIONADMIN are tried in turn, and each pass starts from an
            // emptied server document.
            for (String role : new String[] { "", "LOCATIONADMIN" }) {
                main.currentUser.userProfile._strRole = role;
                ClsClausesManager cm = fresh("");
                cm.ImportClauses(new ArrayList<File>(List.of(file)), false);
                assertEquals(1, clauses(cm, "memberclause").size());
                // memberclause is always taken, but globalclause is taken only under
                // LOCATIONADMIN: the expected count is 0 for the empty role and 1 for
                // LOCATIONADMIN.
                assertEquals(role.isEmpty() ? 0 : 1, clauses(cm, "globalclause").size(), "role '" + role + "'");
            }
            // After the LOCATIONADMIN pass, the server document must carry a LocationId that
            // begins with the user's primary location id.
            assertTrue(Running.server().read(CLAUSES).contains("<LocationId>" + main.currentUser.userProfile._strPrimaryLocationId),
                    "broker clauses belong to the primary office");
        } finally {
            // The program is shared, so the role is reset for the tests that follow.
            main.currentUser.userProfile._strRole = "";
        }
    }
}
