/*
 * Exercises DocuSign linking and sending end to end against the local test server, from the user
 * profile's E-signatures tab and from the signing frame. An HttpClient plays the browser: opened
 * captures the address the program prints, signIn posts the sign-in form there, and envelope reads
 * what the server stored for each envelope. start selects the DocuSign engine once, close discards
 * each test's transaction, and reset restores the default engine and an empty login at the end.
 * Every test sets a login of its own first, from link or from an e-mail and password, so none
 * relies on another's tokens.
 */
package br.com.sylabex.javaformsapplication.zipform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.sylabex.components.Resources;

import com.pelvaren.javaforms.esignatures.DocusignLogin;
import com.pelvaren.javaforms.esignatures.DocusignOauth;
import com.pelvaren.javaforms.esignatures.preview.PreviewPopupMenu;
import com.pelvaren.javaforms.esignatures.preview.SignatureFormPreview;
import com.pelvaren.javaforms.esignatures.preview.TabPanel;
import com.pelvaren.javaforms.ws.docusign.RecipientTableModel;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Running;
import standin.Ui;

// Linking a DocuSign account and sending forms through it, from the E-signatures tab and
// handleCommand(1): what runs once the trial check (which refuses the sample account) has passed.
public class DocusignSigningTest {

    /**
     * Redirects are followed, so signIn and the send step report the status of the final response,
     * such as 204 once the browser is sent back to the program.
     */
    static final HttpClient browser = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build();
    static MainPanel main;

    @BeforeAll
    static void start() throws Exception {
        // Also stored in TransactionsTest.main, so that class's static helpers used by frameSign
        // and close act on the same program.
        main = TransactionsTest.main = Running.program();
        // The program's save thread is joined before the user's settings are changed, so the
        // change is not made while that thread is still running.
        main._threadSave.join();
        main.currentUser.setSelectedSignatureEngine(LocalUser.SignEngine.DOCUSIGN);
    }

    // the default engine and no DocuSign sign-in, for the other tests
    @AfterAll
    static void reset() {
        main.currentUser.setSelectedSignatureEngine(null);
        main.currentUser.setDocusignLogin(new DocusignLogin());
    }

    @AfterEach
    void close() throws Exception {
        // Runs after every test, passed or failed, and discards the transaction a test built
        // without saving it.
        new TransactionsTest().closeWithoutSaving();
    }

    /** Runs what opens the browser; returns the address it was given (the program prints it here). */
    public static String opened(Callable<?> action) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        // System.out is swapped for an auto-flushing stream into a buffer, so a line printed from
        // another thread appears in seen while the loop polls; finally restores the real stream
        // even when the action throws.
        System.setOut(new PrintStream(seen, true));
        try {
            action.call();
            // Polls up to 300 times at 50 ms, about 15 seconds; on timeout it carries on without
            // failing.
            for (int i = 0; i < 300 && !seen.toString().contains("Open in a browser: "); i++)
                Thread.sleep(50);
        } finally {
            System.setOut(out);
        }
        return seen.toString().replaceAll("(?s).*Open in a browser: (\\S+).*", "$1");
    }

    /** The user, in the browser, signs in to DocuSign at that address; returns the last page's status. */
    public static int signIn(String url, String password) throws Exception {
        // The body joins the sign-in fields with the address's own raw query, so those parameters
        // travel in the body too. The password is concatenated without encoding, so callers pass
        // it URL-encoded, e.g. '#' as %23.
        String form = "email=pat.sample%40example.com&password=" + password + "&" + URI.create(url).getRawQuery();
        // The tests show a wrong password ending at 200, the sign-in page again, and a right one
        // at 204 after the redirect back to the program.
        return browser.send(HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString()).statusCode();
    }

    /** Links a DocuSign account as the E-signatures tab does; returns the tokens. */
    public static DocusignLogin link() throws Exception {
        // A one-element array lets the callback lambda hand the tokens back, since a lambda can
        // only capture effectively final variables.
        DocusignLogin[] got = new DocusignLogin[1];
        // DocusignOauth.execute starts on the event thread inside opened, which captures the
        // sign-in address it prints; signIn then completes the sign-in with the correct password.
        signIn(opened(() -> Ui.edt(() -> {
            DocusignOauth.execute(tokens -> got[0] = tokens);
            return null;
        })), "Docu%232026");
        // The tokens can arrive after signIn returns, so this waits up to 100 times 50 ms, about 5
        // seconds, and returns null if they never come.
        for (int i = 0; i < 100 && got[0] == null; i++)
            Thread.sleep(50);
        return got[0];
    }

    /** The stand-in's envelope whose subject holds that text. */
    static Properties envelope(String text) throws Exception {
        // Each envelope is a directory under docusign/envelopes in the server's data folder, named
        // by its id and holding envelope.properties; the directory name is added as the "id"
        // property.
        for (File dir : new File(Running.server().data, "docusign/envelopes").listFiles()) {
            Properties p = new Properties();
            p.load(new FileInputStream(new File(dir, "envelope.properties")));
            p.setProperty("id", dir.getName());
            // The first directory in listFiles order whose subject contains the text is returned,
            // and that order is unspecified, so the text must be unique among the envelopes; null
            // means no envelope was stored.
            if (p.getProperty("subject").contains(text))
                return p;
        }
        return null;
    }

    /** A transaction with the listing disclosure (buyer and seller sign and date), sent through handleCommand(1). */
    static FrameSign frameSign(String name) throws Exception {
        TransactionsTest.newTransaction(name, "John", "Smith", "Mary", "Jones");
        TransactionsTest.add("SLD-2");
        // Queued with invokeLater, so this thread stays free to wait in Ui.window for the
        // FrameSign that the command shows.
        SwingUtilities.invokeLater(() -> CommandHandler.handleCommand(1));
        return Ui.window(FrameSign.class);
    }

    /** Fills the recipients' rows (role order: buyer, seller): e-mail, first and last name; null leaves a row out. */
    static JTable recipients(FrameSign frame, String[]... rows) throws Exception {
        // The recipients table is the one whose model is a RecipientTableModel.
        JTable table = Ui.find(frame, JTable.class, t -> t.getModel() instanceof RecipientTableModel);
        Ui.edt(() -> {
            for (int r = 0; r < rows.length; r++) {
                // A given row is enabled and a null row disabled, which leaves that role out of
                // the envelope; rows past the given ones are not touched.
                table.setValueAt(rows[r] != null, r, RecipientTableModel.ENABLED_INDEX);
                for (int c = 0; rows[r] != null && c < 3; c++)
                    table.setValueAt(rows[r][c], r, RecipientTableModel.EMAIL_INDEX + (c == 0 ? 0 : c == 1 ? 1 : 3));
            }
            return null;
        });
        return table;
    }

    /**
     * Entries in the order recipients expects: e-mail, first name, last name.
     */
    static final String[] BUYER = { "john.smith@example.com", "John", "Smith" };
    static final String[] SELLER = { "mary.jones@example.com", "Mary", "Jones" };

    @Test
    void theAccountIsLinkedInTheUserProfileThenUnlinked() throws Exception {
        main.currentUser.setDocusignLogin(new DocusignLogin());
        main.currentUser.userProfile._attrDemo = 0;     // the trial account has no E-signatures tab
        try {
            SwingUtilities.invokeLater(() -> main.getUserManager().openEsignaturesProfile());
            FormUserProperties form = Ui.window(FormUserProperties.class);
            // The tab is looked up by its title from the global resources, so the check follows
            // the resource bundle's wording.
            assertTrue(Ui.find(form, JTabbedPane.class, t -> t.indexOfTab(Resources.global.getString("ESIGNATURES_TAB")) >= 0) != null);
            String url = opened(() -> {
                Ui.click(form, "Link DocuSign account");
                return null;
            });
            // A wrong password leaves the browser on the sign-in page with 200, and the user gets
            // no OAuth tokens.
            assertEquals(200, signIn(url, "wrong"));
            assertFalse(main.currentUser.getDocusignLogin().hasOauth());
            assertEquals(204, signIn(url, "Docu%232026"));
            // The Unlink button appears only once the tokens have arrived; the loop waits up to
            // about 5 seconds for it.
            for (int i = 0; i < 100 && Ui.find(form, AbstractButton.class, b -> b.getText().equals("Unlink DocuSign account")) == null; i++)
                Thread.sleep(50);
            Ui.settle();
            // Eight hours less a minute of slack is 8 × 3600 − 60 = 28740 seconds, so a larger
            // remaining lifetime shows a freshly issued token.
            assertTrue(main.currentUser.getDocusignLogin().getExpiresIn() > 8 * 3600 - 60);
            // The access token must also be written to users.xml, in the folder read from the user
            // manager's _strUserPath field, as the dsAccessToken attribute.
            assertTrue(new String(Files.readAllBytes(new File((String) Ui.field(main.getUserManager(), "_strUserPath"), "users.xml").toPath()))
                    .contains("dsAccessToken=\"" + main.currentUser.getDocusignLogin().getAccessToken() + "\""));

            Ui.click(form, "Unlink DocuSign account");
            Ui.settle();
            assertFalse(main.currentUser.getDocusignLogin().hasOauth());
            Ui.click(form, Resources.global.getString("IDCANCEL"));
        } finally {
            // Restored to 1 in finally, even when an assertion fails, because main is shared with
            // the tests that follow.
            main.currentUser.userProfile._attrDemo = 1;
        }
    }

    @Test
    void twoRecipientsReviewTheEnvelopeInTheSenderViewBeforeItIsSent() throws Exception {
        main.currentUser.setDocusignLogin(link());
        FrameSign frame = frameSign("Review purchase");
        recipients(frame, BUYER, SELLER);
        // The Review button sends the browser to the sender view; opened returns that view's
        // address.
        String view = opened(() -> {
            Ui.click(frame, "Review");
            return null;
        });
        Properties env = envelope("Review purchase");
        // While the sender reviews it, the envelope is only created, not yet sent.
        assertEquals("created", env.getProperty("status"));
        assertEquals("Please sign: Review purchase", env.getProperty("subject"));
        assertEquals("John Smith <john.smith@example.com> (2 tabs); Mary Jones <mary.jones@example.com> (2 tabs)", env.getProperty("recipients"));
        // The JSON request carries date-signed tabs, one of the two tabs per recipient besides the
        // signature.
        assertTrue(Running.server().read("docusign/envelopes/" + env.getProperty("id") + "/request.json").contains("\"dateSignedTabs\":[{"));
        // The recipients are also kept in the account's docusign.xml on the server.
        assertTrue(Running.server().read("accounts/pat.sample/docusign.xml").contains("mary.jones@example.com"));

        String page = browser.send(HttpRequest.newBuilder(URI.create(view)).build(), HttpResponse.BodyHandlers.ofString()).body();
        assertTrue(page.contains("Review purchase"));
        // The greedy regex takes the last single-quoted action on the page, a path that is joined
        // to the server's address to post the send.
        String send = "http://localhost:8765" + page.replaceAll("(?s).*action='([^']+)'.*", "$1");
        assertEquals(204, browser.send(HttpRequest.newBuilder(URI.create(send)).POST(HttpRequest.BodyPublishers.noBody()).build(),
                HttpResponse.BodyHandlers.discarding()).statusCode());   // DocuSign sends the browser back to the program
        // The status turns to sent only after the send from the sender view.
        assertEquals("sent", envelope("Review purchase").getProperty("status"));
    }

    @Test
    void oneRecipientIsSentStraightAwayThroughTheEmailAndPasswordService() throws Exception {
        DocusignLogin login = new DocusignLogin();
        login.setEmail("pat.sample@example.com");
        login.setPassword("wrong");
        main.currentUser.setDocusignLogin(login);
        SwingUtilities.invokeLater(() -> CommandHandler.handleCommand(1));
        // With a wrong password, handleCommand(1) shows the service's error code in a message box.
        assertTrue(Ui.message().contains("(Invalid_User_Name_Or_Password)"));

        // Here the password is stored as typed; only signIn's form body needs it URL-encoded.
        login.setPassword("Docu#2026");
        FrameSign frame = frameSign("Straight purchase");
        // The seller's row is null, so only the buyer receives the envelope.
        recipients(frame, BUYER, null);
        Ui.click(frame, Resources.global.getString("IDSEND"));
        assertEquals(Resources.global.getString("ESIGNATURES_SEND_ENVELOPE_SUCCESS"), Ui.message());
        Properties env = envelope("Straight purchase");
        assertEquals("sent", env.getProperty("status"));
        assertEquals("John Smith <john.smith@example.com> (2 tabs)", env.getProperty("recipients"));
        // This path leaves request.xml rather than request.json, and its tabs are of the SignHere
        // type.
        File request = new File(Running.server().data, "docusign/envelopes/" + env.getProperty("id") + "/request.xml");
        assertTrue(new String(Files.readAllBytes(request.toPath())).contains("<Type>SignHere</Type>"));
    }

    @Test
    void aBadEmailAddressIsRefusedByDocusign() throws Exception {
        main.currentUser.setDocusignLogin(link());
        FrameSign frame = frameSign("Bad address");
        recipients(frame, new String[] { "john.smith(at)example.com", "John", "Smith" }, SELLER);
        Ui.click(frame, Resources.global.getString("IDSEND"));
        // The bad address comes back in a message naming the recipient, and no envelope is stored
        // for the subject.
        assertEquals("The email address for the recipient John Smith (john.smith(at)example.com) is invalid.", Ui.message());
        assertNull(envelope("Bad address"));
    }

    @Test
    void aFieldLeftOutInThePreviewIsNotSent() throws Exception {
        main.currentUser.setDocusignLogin(link());
        FrameSign frame = frameSign("Previewed purchase");
        JTable table = recipients(frame, BUYER, SELLER);
        Ui.click(frame, Resources.global.getString("POPUP_ITEM_FORM_PREVIEW"));
        SignatureFormPreview preview = Ui.window(SignatureFormPreview.class);
        TabPanel buyer = null;
        // Waits up to about 5 seconds for the preview to show the buyer's tab panel, found by a
        // tooltip beginning with "Buyer".
        for (int i = 0; i < 100 && (buyer = Ui.find(preview, TabPanel.class, t -> t.getToolTipText().startsWith("Buyer"))) == null; i++)
            Thread.sleep(50);
        TabPanel tab = buyer;
        Ui.edt(() -> {
            // A right-button press at (5, 5) with the popup-trigger flag set, the event that opens
            // the panel's PreviewPopupMenu.
            tab.dispatchEvent(new MouseEvent(tab, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3));
            return null;
        });
        // The popup can sit in a window of its own, so every showing window that holds a showing
        // PreviewPopupMenu gets its include item clicked, leaving the buyer's field out.
        for (Window w : Window.getWindows())
            if (w.isShowing() && Ui.find(w, PreviewPopupMenu.class, m -> m.isShowing()) != null)
                Ui.click(w, Resources.global.getString("ESIGNATURE_PREVIEW_INCLUDE"));
        Ui.settle();
        assertEquals(false, table.getValueAt(0, RecipientTableModel.ENABLED_INDEX));   // the buyer has no field left
        Ui.click(preview, Resources.global.getString("IDCONFIRM"));
        Ui.click(frame, Resources.global.getString("IDSEND"));
        assertEquals(Resources.global.getString("ESIGNATURES_SEND_ENVELOPE_SUCCESS"), Ui.message());
        // Only the seller remains in the sent envelope; the subject search uses the word
        // "Previewed" alone.
        assertEquals("Mary Jones <mary.jones@example.com> (2 tabs)", envelope("Previewed").getProperty("recipients"));
    }
}
