/*
 * Drives the account dialogs of the running program through their Swing controls: buyer defaults,
 * the mortgage calculator, user preferences with the e-signature engine, company information, and
 * the MLS import into an open transaction. Each test reads its results back from local files, the
 * in-memory profile or the server's account folder. Tests that change shared state (the trial
 * flag, the applet flag, the open document) restore it in a finally block, so later tests see the
 * program as it started.
 */
package br.com.sylabex.javaformsapplication.zipform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.desktop.UsersManager;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

import standin.Running;
import standin.Ui;

class AccountToolsTest {

    /**
     * Reads a file from the sample account's folder on the server, where the dialogs save their
     * online data.
     */
    static String serverFile(String name) throws Exception {
        return Running.server().read("accounts/pat.sample/" + name);
    }

    @Test
    void buyerDefaultsComeFromTheAssociationAndAreKeptForTheUser() throws Exception {
        MainPanel main = Running.program();
        // The dialog is built on the Swing thread through Ui.edt, which returns whatever the
        // lambda returns.
        FormBuyerDefaults form = Ui.edt(() -> new FormBuyerDefaults(main._FrameOwner, main.buyerManager));
        DefaultTableModel items = Ui.field(form, "_model");
        assertEquals("Appraisal fee", items.getValueAt(1, 0));
        assertEquals("450.00", items.getValueAt(1, 1));
        File mine = new File(MainPanel._strUserPath, "defBuyer.cst");
        // Row 1 is the appraisal fee; an amount that is not a number must stop OK with a message
        // and leave no user file.
        items.setValueAt("4x5", 1, 1);
        Ui.click(form, "OK");
        assertEquals("The amount of \"Appraisal fee\" is not a number.", Ui.message());
        assertFalse(mine.exists());
        items.setValueAt("475.00", 1, 1);
        Ui.click(form, "OK");
        Ui.settle();
        // The user's copy gets the new amount while the file under _strZipForm keeps 450.00, so
        // the shared defaults stay unchanged and the change is kept per user.
        assertTrue(Files.readAllLines(mine.toPath()).contains("Appraisal fee=475.00"));
        assertTrue(Files.readAllLines(new File(MainPanel._strZipForm, "defBuyer.cst").toPath()).contains("Appraisal fee=450.00"));
        // Reloading from disk shows that the saved value is the one the manager reads back.
        main.buyerManager.load();
        assertEquals("475.00", main.buyerManager.items.get("Appraisal fee"));
    }

    @Test
    void theCalculatorGivesTheMonthlyPayment() throws Exception {
        MainPanel main = Running.program();
        FormMortgageCalculator calculator = Ui.edt(() -> new FormMortgageCalculator(main));
        ((JTextField) Ui.field(calculator, "jTextFieldAmount")).setText("200,000");
        ((JTextField) Ui.field(calculator, "jTextFieldYears")).setText("30");
        JTextField rate = Ui.field(calculator, "jTextFieldRate");
        // One bad field is enough for the calculator to refuse the whole calculation.
        rate.setText("abc");
        Ui.click(calculator, "Calculate");
        assertEquals("Please enter a positive amount, rate and term.", Ui.message());
        rate.setText("6.5");
        Ui.click(calculator, "Calculate");
        Ui.settle();
        // For 200,000 at 6.5% over 30 years, r = 0.065 / 12 and n = 360, so payment = 200000 · r /
        // (1 − (1 + r)^−360) ≈ 1264.14, shown with a thousands comma.
        assertEquals("1,264.14", calculator.getPaste());
        // With a zero rate the amount is simply spread evenly: 12000 over 1 year is 12 payments of
        // 1000.
        assertEquals(1000.0, FormMortgageCalculator.monthlyPayment(12000, 0, 1), 1e-9);
    }

    @Test
    void preferencesAndTheSignatureEngineAreSavedOnline() throws Exception {
        MainPanel main = Running.program();
        LocalUser user = main.currentUser;
        UsersManager manager = main.getUserManager();
        FormUserProperties trial = Ui.edt(() -> new FormUserProperties(main._FrameOwner, manager));
        // The trial account sees only one tab.
        assertEquals(1, ((JTabbedPane) Ui.field(trial, "jTabbedPaneMain")).getTabCount(), "no e-signatures for a trial");
        // With the trial flag cleared, the dialog opens with the e-signatures tab, selected by its
        // localized title.
        user.userProfile._attrDemo = 0;
        try {
            FormUserProperties form = Ui.edt(() -> new FormUserProperties(main._FrameOwner, manager,
                    Resources.global.getString("ESIGNATURES_TAB")));
            assertEquals("Signix credits: " + MainPanel.get_webService().getSignixTokenCount(),
                    ((JLabel) Ui.field(form, "jSignixCredits")).getText(), "the balance");
            ((JTextField) Ui.field(form, "jTextFieldDefaultInterest")).setText("6.5");
            JComboBox<?> interval = Ui.field(form, "jComboTimeInterval");
            JRadioButton signix = Ui.field(form, "jSignixRadioButton");
            Ui.edt(() -> {
                interval.setSelectedItem("15");
                signix.setSelected(true);
                return null;
            });
            Ui.click(form, "OK");
            Ui.settle();
        } finally {
            // The flag is restored even if the dialog fails, because later tests expect the trial
            // account.
            user.userProfile._attrDemo = 1;
        }
        // All three choices reach the server as attributes in options.xml.
        String options = serverFile("options.xml");
        assertTrue(options.contains("defaultInterestRate=\"6.5\""));
        assertTrue(options.contains("timeIntervalToSave=\"15\""));
        assertTrue(options.contains("signEngine=\"SIGNIX\""));
    }

    @Test
    void outsideTheAppletTheCompanyInformationGoesToTheProfile() throws Exception {
        MainPanel main = Running.program();
        // Setting _attrMyInfoTab to 2 and _FromApplet to false selects the path where company
        // information is written into the profile.
        main.currentUser.userProfile._attrMyInfoTab = 2;
        MainPanel._FromApplet = false;
        try {
            FormUserProperties form = Ui.edt(() -> new FormUserProperties(main._FrameOwner, main.getUserManager(),
                    Resources.global.getString("FORM_USER_PROPERTIES_TAB_COMPANY_INFORMATION")));
            ((JTextField) Ui.field(form, "jTextFieldCompanyName")).setText("Sample Realty Group");
            Ui.click(form, "OK");
            Ui.settle();
            // the update runs on a thread of its own, which applies it in memory once the server took it
            for (int i = 0; i < 50 && !"Sample Realty Group".equals(main.currentUser.userProfile._strCompanyName); i++)
                Thread.sleep(100);
        } finally {
            MainPanel._FromApplet = true;
        }
        assertTrue(serverFile("profile.xml").contains("<CompanyName>Sample Realty Group</CompanyName>"));
        // The in-memory profile also holds the new name once the background update has been
        // accepted.
        assertEquals("Sample Realty Group", main.currentUser.userProfile._strCompanyName);
    }

    /**
     * Opens the MLS dialog from a later Swing event so this thread can find its input pane, then
     * types the listing number into its only text field.
     */
    static void mlsConnect(String listing) throws Exception {
        SwingUtilities.invokeLater(() -> CommandHandler.handleCommand(CommandHandler.MLS_CONNECT));
        JOptionPane pane = Ui.pane();
        Ui.find(pane, JTextField.class, f -> true).setText(listing);
        Ui.click(pane, "OK");
    }

    @Test
    void mlsConnectBringsAListingIntoTheTransaction() throws Exception {
        MainPanel main = Running.program();
        // With no document open, the command refuses with a message.
        SwingUtilities.invokeLater(() -> CommandHandler.handleCommand(CommandHandler.MLS_CONNECT));
        assertEquals("Please open a transaction first.", Ui.message());
        // An empty document built with a null argument becomes the open transaction, so the import
        // has a target.
        ClsXmlDocument document = new ClsXmlDocument(null);
        main._Document = document;
        try {
            mlsConnect("999");
            // Listing 999 fails, and the document is left in place for the next try.
            assertEquals("The listing 999 could not be brought from the MLS SAMPLE.", Ui.message());
            mlsConnect("100234");
            Ui.settle();
            assertEquals("742 Evergreen Terrace", document.oHeader.Address._strAddress);
            // The listing also fills datum 406 of the document, and the MLS pick lists are saved
            // under _strDatPath.
            assertEquals("62704", document.getDataGlobal(406).getValue());
            assertTrue(new File(MainPanel._strDatPath, "propertytype.dat").isFile(), "the MLS's pick lists");
        } finally {
            // Leaves no open transaction behind for later tests.
            main._Document = null;
        }
    }
}
