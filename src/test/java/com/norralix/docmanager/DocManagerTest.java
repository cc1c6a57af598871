/*
 * Exercises the document service through WebServices calls against the server from Running, and
 * through DocManager as the running program uses it. A WebServices object is built from a member
 * id and a transaction GUID, and a GUID with nothing stored has no tree, so tests pick random
 * GUIDs to stay apart. Content travels as Base64, which b64, text and store handle, while used
 * reads the used-space figure so a test can check that storing and deleting balance out. The
 * DocManager tests wait for the program's save thread, open a transaction, check the Swing tree
 * model, and close the transaction at the end.
 */
package com.norralix.docmanager;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.sylabex.javaformsapplication.zipform.MainPanel;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.UUID;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import standin.Running;

class DocManagerTest {

    /**
     * The member id that every call uses; the last test shows that another id is refused.
     */
    private static final String ME = Running.MEMBER_ID;

    private static String b64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String text(String b64) {
        return new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8);
    }

    /**
     * A file id of 0 makes a new file; an existing id takes the new version. Either way the file
     * id is returned. The declared size is the string length, which matches the byte count only
     * for ASCII text.
     */
    private static long store(WebServices ws, long fileId, int version, String name, long folder, String text) {
        return ws.StoreDocument(fileId, version, name, folder, b64(text), "text/plain", text.length(), 1, ME);
    }

    /** The program's DocManager, once the start has given it its user. */
    private static DocManager docManager() throws Exception {
        MainPanel main = Running.program();
        // Waits for _threadSave to end before useDocManager is called, so the manager is not taken
        // while start-up is still running.
        main._threadSave.join();
        return main.useDocManager();
    }

    private static long used(WebServices ws) {
        // The used-space reply is slash-separated, and the number before the first slash is the
        // amount used.
        return Long.parseLong(ws.GetUsedSpace().split("/")[0]);
    }

    @Test
    void commandsRoundTripThroughWebServices() throws Exception {
        Running.server();
        WebServices ws = new WebServices(ME, UUID.randomUUID().toString());
        assertNull(ws.GetRootTree(), "no documents yet");
        long before = used(ws);
        long folder = ws.CreateFolder("Inspections", 0, 1);
        long report = store(ws, 0, 1, "report.txt", folder, "first");
        // A second version stored under an existing id returns that same id.
        assertEquals(report, store(ws, report, 2, "report.txt", folder, "second!"));
        long note = store(ws, 0, 1, "note.txt", 0, "note");
        assertTrue(ws.RenameFile(report, 2, folder, "inspection.txt"));
        // A position of 0.5 puts note.txt ahead of the report in the folder, which the tree checks
        // below rely on.
        assertTrue(ws.MoveFile(note, folder, 0.5f, "note.txt"));
        assertTrue(ws.RenameFolder(folder, "Reports"));

        // The root tree's first child is the only folder, and its children are its files in
        // position order.
        Element tree = (Element) ws.GetRootTree().getFirstChild();
        assertEquals("Reports", tree.getAttribute("name"));
        Element first = (Element) tree.getFirstChild();
        assertEquals("note.txt", first.getAttribute("name"), "moved to the front by its position");
        assertEquals("inspection.txt", ((Element) first.getNextSibling()).getAttribute("name"));
        assertEquals("2", ((Element) first.getNextSibling()).getAttribute("vs"));
        assertEquals(2, ws.GetFileVersions(report).getChildNodes().getLength());
        assertEquals("first", text(ws.GetDocumentContent(report, 1)));
        assertEquals("second!", text(ws.GetDocumentContent(report, 0)), "version 0 is the latest");
        // Used space counts every stored version: "first" 5 + "second!" 7 + "note" 4 = 16.
        assertEquals(before + 16, used(ws));
        // a PDF's Base64 holds '+' and '/', which the call does not URL-encode
        byte[] pdf = "%PDF-1.4\n\u00fb\u00ef\u00be\u00ff\u00ff\u00ff%\n".getBytes(StandardCharsets.ISO_8859_1);
        // Stored with its own byte length and deleted again, so the final used-space check can
        // still compare against before.
        long contract = ws.StoreDocument(0, 1, "contract.pdf", folder, Base64.getEncoder().encodeToString(pdf), "application/pdf", pdf.length, 2, ME);
        assertArrayEquals(pdf, Base64.getDecoder().decode(ws.GetDocumentContent(contract, 0)));
        assertTrue(ws.DeleteFile(contract, 0));

        assertTrue(ws.DeleteFile(note, 0));
        // A deleted file reads back as an empty string, and the message is the NOT_FOUND resource.
        assertEquals("", ws.GetDocumentContent(note, 1));
        assertEquals(Resources.getString("NOT_FOUND"), ws.getMessage());
        // Deleting the now empty folder leaves no tree at all, and used space falls back to its
        // starting value.
        assertTrue(ws.DeleteFolder(folder));
        assertNull(ws.GetRootTree());
        assertEquals(before, used(ws));
    }

    @Test
    void theTabFollowsTheTransactionItsExpiryAndCoverSheet() throws Exception {
        DocManager docMan = docManager();
        String guid = UUID.randomUUID().toString();
        WebServices ws = new WebServices(ME, guid);
        // An Offers folder holding offer.txt, stored under a GUID the manager has not been given
        // yet.
        store(ws, 0, 1, "offer.txt", ws.CreateFolder("Offers", 0, 1), "offer");

        // With an empty GUID the transaction is unsaved, so the tree root carries only the address
        // and has no children.
        docMan.setTransaction("", "12 Elm Street", false, "");
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) docMan.getTreeModel().getRoot();
        assertEquals("12 Elm Street", root.toString());
        assertEquals(0, root.getChildCount(), "a new transaction has no documents");
        // transactionSaved hands the GUID to the manager, and the tree then loads the folder and
        // file stored above.
        docMan.transactionSaved(guid, false, "");
        DefaultMutableTreeNode offers = (DefaultMutableTreeNode) root.getFirstChild();
        assertEquals("Offers", offers.toString());
        assertEquals("offer.txt", offers.getFirstChild().toString());
        docMan.transactionEdited("14 Elm Street");
        assertEquals("14 Elm Street", root.toString());

        // The reply has three slash-separated parts, and the second and third stay equal until an
        // override is saved. The override fills the third part as yyyyMMdd, so 4 March 2031 gives
        // 20310304.
        String[] dates = docMan.getExpirationDates().split("/");
        assertEquals(3, dates.length);
        assertEquals(dates[1], dates[2], "no override yet");
        docMan.saveNewDate(new GregorianCalendar(2031, Calendar.MARCH, 4).getTime());
        assertEquals("20310304", docMan.getExpirationDates().split("/")[2]);

        // The decoded PDF bytes are read as ISO-8859-1 so each byte becomes one char, which lets
        // the text checks find the edited address and the document list.
        String pdf = new String(Base64.getDecoder().decode(docMan.getb64Coversheet()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("(Subject: 14 Elm Street)") && pdf.contains("(- offer.txt)"));

        assertTrue(ws.SendDocumentsEmail("buyer@example.com", "Offer", "See the offer.", "14 Elm Street", "14 Elm St"));
        // Closing empties the same root node that the test has held since setTransaction.
        docMan.closeTransaction();
        assertEquals(0, root.getChildCount());
    }

    @Test
    void aTemplatesDocumentsCopyIntoANewTransaction() throws Exception {
        DocManager docMan = docManager();
        String template = UUID.randomUUID().toString();
        String txn = UUID.randomUUID().toString();
        WebServices tpl = new WebServices(ME, template);
        long checklist = store(tpl, 0, 1, "checklist.txt", tpl.CreateFolder("Forms", 0, 1), "check");
        store(tpl, checklist, 2, "checklist.txt", 0, "check all");
        assertTrue(docMan.templateHasDocs(template));
        assertFalse(docMan.templateHasDocs(txn));
        assertTrue(docMan.checkFreeSpace(template));

        docMan.setTransaction(txn, "Copy", false, "");
        // The copy is made through MainPanel, and the open manager's tree must show it without the
        // transaction being reopened.
        assertTrue(MainPanel.getInstance().CopyDocsToTransaction(template, txn));
        DefaultMutableTreeNode forms = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) docMan.getTreeModel().getRoot())
                .getFirstChild();
        assertEquals("checklist.txt", forms.getFirstChild().toString(), "the open transaction shows the copy");

        // Reads the first file of the first folder in the new transaction's tree, through a
        // separate WebServices object.
        Node copy = new WebServices(ME, txn).GetRootTree().getFirstChild().getFirstChild();
        long copyId = Long.parseLong(((Element) copy).getAttribute("id"));
        assertTrue(copyId != checklist);
        // The template's file is deleted before the copy is read, so both versions read below must
        // belong to the copy itself.
        assertTrue(tpl.DeleteFile(checklist, 0));
        assertEquals("check", text(tpl.GetDocumentContent(copyId, 1)), "the copy keeps its versions");
        assertEquals("check all", text(tpl.GetDocumentContent(copyId, 2)));
        docMan.closeTransaction();
    }

    @Test
    void refusalsComeBackAsTheirMessages() throws Exception {
        Running.server();
        WebServices ws = new WebServices(ME, UUID.randomUUID().toString());
        // Each refused call returns 0 or null, and getMessage then gives the reason as a resource
        // string.
        assertEquals(0, ws.CreateFolder("", 0, 1));
        assertEquals(Resources.getString("NAME_MISSING"), ws.getMessage());
        assertEquals(0, ws.StoreDocument(0, 1, "empty.txt", 0, "", "text/plain", 0, 1, ME));
        assertEquals(Resources.getString("SIZE_NAME_MISSING"), ws.getMessage());
        // An empty transaction GUID is refused as not saved.
        WebServices unsaved = new WebServices(ME, "");
        assertEquals(0, unsaved.CreateFolder("Offers", 0, 1));
        assertEquals(Resources.getString("TRANSACTION_NOT_SAVED"), unsaved.getMessage());
        // An unknown member id gets no tree, and its message is a fixed string rather than a
        // resource.
        WebServices stranger = new WebServices("{00000000-0000-0000-0000-000000000000}", "any");
        assertNull(stranger.GetRootTree());
        assertEquals("Invalid credentials", stranger.getMessage());
    }
}
