/*
 * Exercises synchronisation between the local folder MainPanel._strLocalPath and the server folder
 * of the sample account. Each test writes .xzfx files straight into one or both places, then
 * drives ClsTransactionManager, the FormSync dialog, the start-up sync or the warehouse toggle.
 * Every test uses names with its own prefix, and the tests remove the local files they leave, so
 * one test's files don't show up in another's lists or counts. start waits for the start-up sync's
 * wait window to close before any test writes files. Background work is polled with await until
 * its effect shows on disk or in the table.
 */
package br.com.sylabex.javaformsapplication.zipform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.sylabex.components.Reportable;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsSyncTransaction;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsTransactionBase;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsTransactionManager;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Running;
import standin.Ui;

// Manage files, the sync either way, the 14-month rule, removal online and in the warehouse, the bad-version check.
class SyncTest {

    /**
     * Shared by all tests: the program's MainPanel and the server folder of the account whose
     * transactions the sync reads and writes.
     */
    static MainPanel main;
    static File online;

    @BeforeAll
    static void start() throws Exception {
        main = Running.program();
        online = Running.server().file("accounts/pat.sample");
        await(() -> !main.fwait.isVisible());    // the sync at the start is over
    }

    /**
     * Calendar.add clamps the day of month, so one month before March 31 gives the last day of
     * February.
     */
    static Date monthsAgo(int months) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -months);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * Builds a minimal unencrypted version 4.0 XZFX text with the given form elements, a fixed
     * property header, and a transaction element with GUID, name, status Active and the modified
     * date as ClsTransactionBase.formatDate writes it. The merge test relies on these dates to
     * decide which side is newer.
     */
    static String xzfx(String name, String guid, Date modified, String forms) {
        return "<XZFX encrypted=\"no\" version=\"4.0\"><data><global/><forms>" + forms + "</forms></data><header location=\"\">"
                + "<property address=\"1 Test Road\" city=\"Springfield\" state=\"IL\" zip=\"62704\"/></header><transaction GUID=\""
                + guid + "\" name=\"" + name + "\" status=\"Active\" modified=\"" + ClsTransactionBase.formatDate(modified) + "\"/></XZFX>";
    }

    /** A transaction saved on this computer; its GUID. */
    static String local(String name, String guid, Date modified) throws Exception {
        // Local names follow name__first-8-GUID-characters.xzfx, which localFile later finds by
        // the name__ prefix.
        Files.writeString(new File(MainPanel._strLocalPath, name + "__" + guid.substring(0, 8) + ".xzfx").toPath(), xzfx(name, guid, modified, ""));
        return guid;
    }

    static String local(String name, Date modified) throws Exception {
        return local(name, UUID.randomUUID().toString(), modified);
    }

    static File onServer(String guid) {
        // Server copies sit under transactions/ and are named by the full GUID, unlike local
        // files.
        return new File(online, "transactions/" + guid + ".xzfx");
    }

    /** A transaction on the server; its GUID. */
    static String server(String name, Date modified) throws Exception {
        String guid = UUID.randomUUID().toString();
        // The transactions folder may not exist yet, so it is created before the write.
        Files.createDirectories(onServer(guid).getParentFile().toPath());
        Files.writeString(onServer(guid).toPath(), xzfx(name, guid, modified, ""));
        return guid;
    }

    static File localFile(String name) {
        // Returns only the first match. Null means no file is left, which the await conditions use
        // to detect removal.
        File[] files = new File(MainPanel._strLocalPath).listFiles((d, n) -> n.startsWith(name + "__"));
        return files.length == 0 ? null : files[0];
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 50 ms for at most 300 rounds, about 15 seconds. It then asserts once more,
        // so a timeout fails with "timed out".
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++)
            Thread.sleep(50);
        assertTrue(done.getAsBoolean(), "timed out");
    }

    static Map<String, String> statuses(ArrayList<Reportable> rows) {
        Map<String, String> map = new HashMap<String, String>();
        // Keys each status by FormApplyTemplate.nameOf of the row. If two rows share a name, the
        // last row's status wins.
        for (Reportable r : rows)
            map.put(FormApplyTemplate.nameOf((ClsSyncTransaction) r), ((ClsSyncTransaction) r).getSyncStatus());
        return map;
    }

    @Test
    void localAndServerListsMergeIntoSyncRows() throws Exception {
        local("Merge here", monthsAgo(1));
        server("Merge there", monthsAgo(1));
        // Passing the server's GUID to local gives both copies one GUID, so they pair up and only
        // the dates decide the status. For example, "Merge newer here" is 1 month old locally and
        // 3 months old on the server, which gives online_older.
        local("Merge same", server("Merge same", monthsAgo(2)), monthsAgo(2));
        local("Merge newer here", server("Merge newer here", monthsAgo(3)), monthsAgo(1));
        local("Merge newer there", server("Merge newer there", monthsAgo(1)), monthsAgo(3));
        ClsTransactionManager manager = new ClsTransactionManager(main);
        Map<String, String> status = statuses(manager.includeOnlineTransactions(true));
        assertEquals("only_local", status.get("Merge here"));
        assertEquals("only_online", status.get("Merge there"));
        assertEquals("same", status.get("Merge same"));
        assertEquals("online_older", status.get("Merge newer here"));
        assertEquals("local_older", status.get("Merge newer there"));
        // without the server, this computer's alone, status unknown
        status = statuses(manager.includeOnlineFailed());
        assertFalse(status.containsKey("Merge there"));
        assertEquals("unavailable", status.get("Merge here"));
        // The server-only "Merge there" is already absent from this map, so every name reached
        // here has a local file to delete.
        for (String name : status.keySet())
            if (name.startsWith("Merge"))
                localFile(name).delete();
    }

    static JTable rows(FormSync form) throws Exception {
        // Reads the dialog's field named jTableTransactions through Ui.field.
        return Ui.field(form, "jTableTransactions");
    }

    static int row(JTable table, String name) {
        // Column 0 holds the transaction name. -1 means absent, which the await conditions check
        // before reading the status in column 3.
        for (int i = 0; i < table.getRowCount(); i++)
            if (table.getValueAt(i, 0).equals(name))
                return i;
        return -1;
    }

    static void select(JTable table, String name) throws Exception {
        // Runs on the event dispatch thread. An absent name gives -1, which
        // JTable.setRowSelectionInterval rejects with an exception.
        Ui.edt(() -> {
            table.setRowSelectionInterval(row(table, name), row(table, name));
            return null;
        });
    }

    @Test
    void manageFilesSyncsEitherWayAndRemovesOnline() throws Exception {
        String here = local("Files here", monthsAgo(1));
        String there = server("Files there", monthsAgo(1));
        // Posted with invokeLater so the test thread stays free to find and drive the FormSync
        // window the command opens.
        SwingUtilities.invokeLater(() -> main.actionPerformed(new ActionEvent(main, ActionEvent.ACTION_PERFORMED, "manageFiles16")));
        FormSync form = Ui.window(FormSync.class);
        JTable table = rows(form);
        // Column 3 shows the sync status in words rather than the codes that statuses returns.
        assertEquals("On this computer only", table.getValueAt(row(table, "Files here"), 3));
        assertEquals("Online only", table.getValueAt(row(table, "Files there"), 3));

        select(table, "Files here");
        Ui.click(form, "Synchronize");
        // Each Synchronize waits for an OK in a clsSyncTXScreen window. The table refreshes
        // afterwards, so the row is looked up again by name inside the await.
        Ui.click(Ui.window(clsSyncTXScreen.class), "OK");
        await(() -> row(table, "Files here") >= 0 && "Same on both".equals(table.getValueAt(row(table, "Files here"), 3)));
        assertTrue(onServer(here).isFile());

        select(table, "Files there");
        Ui.click(form, "Synchronize");
        Ui.click(Ui.window(clsSyncTXScreen.class), "OK");
        await(() -> row(table, "Files there") >= 0 && "Same on both".equals(table.getValueAt(row(table, "Files there"), 3)));
        assertTrue(localFile("Files there").isFile());

        select(table, "Files there");
        Ui.click(form, "Remove online");
        Ui.click(Ui.pane(), "Yes");
        // After removal online, the row falls back to the status of a local-only transaction.
        await(() -> row(table, "Files there") >= 0 && "On this computer only".equals(table.getValueAt(row(table, "Files there"), 3)));
        assertFalse(onServer(there).exists());

        // Each removal asks a Yes/No question. Ui.settle lets pending UI work end before the next
        // row is selected.
        for (String name : new String[] {"Files here", "Files there"}) {
            select(table, name);
            Ui.click(form, "Remove from this computer");
            Ui.click(Ui.pane(), "Yes");
            Ui.settle();
        }
        await(() -> localFile("Files here") == null && localFile("Files there") == null);
        Ui.click(form, "Close");
    }

    @Test
    void atStartRecentLocalOnesGoOnlineAndOlderOnesAreTold() throws Exception {
        // 13 months is within the 14-month rule and 15 is past it, so only the first should be
        // uploaded and removed locally while the second is counted in the notice.
        String recent = local("Start recent", monthsAgo(13));
        local("Start old", monthsAgo(15));
        // a local copy of a transaction removed online is saved anew
        String removed = local("Start removed", server("Start removed", monthsAgo(1)), monthsAgo(1));
        // Only the server copy is removed, which sets up the case named in the comment above.
        assertTrue(MainPanel.get_webService().removeTransaction(removed));

        // The sync first shows the 14-month notice, then the clsSyncTXScreen confirmation, and
        // both must be answered in that order.
        main.toggleOfflineContent();
        FormSomeSyncTransactionsOutOf14Months notice = Ui.window(FormSomeSyncTransactionsOutOf14Months.class);
        // The count of 1 is "Start old" alone, which holds only if no older local file was left by
        // another test.
        assertTrue(((JEditorPane) Ui.field(notice, "jEditorPane")).getText().contains("1 transactions are older than 14 months"));
        Ui.click(notice, "OK");
        Ui.click(Ui.window(clsSyncTXScreen.class), "OK");

        // Both uploaded transactions leave this computer, so their local files disappear while
        // "Start old" stays.
        await(() -> localFile("Start recent") == null && localFile("Start removed") == null);
        assertTrue(onServer(recent).isFile());
        assertFalse(onServer(removed).exists());
        ClsTransactionManager manager = new ClsTransactionManager(main);
        manager.loadServerTransactions();
        // The removed transaction returns on the server under the same name but with a GUID other
        // than the removed one.
        assertTrue(manager.getServerTransactionsList().stream().anyMatch(t -> t._strName.equals("Start removed") && !t._strGuId.equals(removed)),
                "saved under a new GUID");
        assertTrue(localFile("Start old").delete(), "the old one stays here");
        // Waits for the sync's wait window to close so the next test does not start while a sync
        // runs.
        await(() -> !main.fwait.isVisible());
    }

    @Test
    void withoutSyncTheWarehouseKeepsAndForgetsThisComputersTransactions() throws Exception {
        String guid = local("Warehouse copy", monthsAgo(1));
        File kept = new File(online, "warehouse/" + guid + ".xzfx");
        // With a local transaction present, this call is expected to put a copy in warehouse/
        // under its GUID and record "GUID|" in sh.txt in the local folder.
        main.toggleOnlineContentWH(false);
        await(kept::isFile);
        assertFalse(onServer(guid).exists(), "the warehouse is no online transaction");
        assertTrue(Files.readString(new File(MainPanel._strLocalPath, "sh.txt").toPath()).contains(guid + "|"));

        assertTrue(localFile("Warehouse copy").delete());
        // Once the local file is gone, the same call moves the warehouse copy into deleted/.
        main.toggleOnlineContentWH(false);
        await(() -> !kept.exists());
        assertTrue(new File(online, "deleted/" + guid + ".xzfx").isFile());
    }

    /**
     * The two %s slots fill both the fullName suffix and the version, so one template gives an
     * outdated 0.9 copy and a current 1.0 copy of SPA-1.
     */
    static final String SPA = "<form GUID=\"{5A3C0001-0000-4000-8000-00000000F001}\" fullName=\"SAMPLE_SPA-1v%s\" name=\"Sample Purchase Agreement\" number=\"SPA-1\" version=\"%s\" visible=\"true\"><data/></form>";

    @Test
    void aLocalFileWithOutdatedFormsIsBroughtUpToDate() throws Exception {
        File file = new File(MainPanel._strLocalPath, "Versions__0b5e0001.xzfx");
        // The file holds SPA-1 at version 0.9 plus a form OLD-9, which is dropped on opening,
        // leaving one form.
        Files.writeString(file.toPath(), xzfx("Versions", UUID.randomUUID().toString(), monthsAgo(1), String.format(SPA, "0.9", "0.9")
                + "<form GUID=\"{5A3C0001-0000-4000-8000-00000000F0FF}\" fullName=\"SAMPLE_OLD-9v1.0\" number=\"OLD-9\" version=\"1.0\"><data/></form>"));
        try {
            Thread open = new Thread(() -> main.OnOpenXZFX(file));
            open.start();
            JOptionPane pane = Ui.pane();
            String text = ((JEditorPane) ((JScrollPane) pane.getMessage()).getViewport().getView()).getText();
            // The text must name SPA-1, then 0.9, and show an X after each of the two forms, in
            // that order.
            assertTrue(text.matches("(?s).*SPA-1.*0\\.9.*X.*OLD-9.*X.*"), text);
            Ui.click(pane, "I understand");
            open.join();
            assertEquals(1, main._Document.data_forms.size());
            assertEquals("1.0", main._Document.data_forms.get(0)._strVersion);

            // current forms: no message, the file opens as it is
            Files.writeString(file.toPath(), xzfx("Versions", UUID.randomUUID().toString(), monthsAgo(1), String.format(SPA, "1.0", "1.0")));
            // Marked unmodified so that opening the file again raises no save question.
            main._Document.setModified(false);
            main.OnOpenXZFX(file);
            assertEquals("1.0", main._Document.data_forms.get(0)._strVersion);
        } finally {
            main._Document.setModified(false);
            // closeTransaction runs on the event dispatch thread after the modified flag is
            // cleared, so it has no edit to ask about.
            Ui.edt(main::closeTransaction);
            file.delete();
        }
    }
}
