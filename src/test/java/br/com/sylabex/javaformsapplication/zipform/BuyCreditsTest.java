/*
 * Walks the credit purchase dialog from plan choice through the billing and card fields to the
 * order pane. It first uses a card that fails its check digit, then an order the server declines,
 * then one it accepts, and checks the credits on both the form and the shared service. A second
 * test checks card validation by brand, length and check digit.
 */
package br.com.sylabex.javaformsapplication.zipform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import standin.AccountOps;
import standin.Running;
import standin.Ui;

class BuyCreditsTest {

    /**
     * Combo selections run on the Swing thread, so their listeners fire as they would for a user.
     */
    static void choose(FormBuyMoreCredits form, String combo, int index) throws Exception {
        JComboBox<?> box = Ui.field(form, combo);
        Ui.edt(() -> {
            box.setSelectedIndex(index);
            return null;
        });
    }

    static void type(FormBuyMoreCredits form, String field, String text) throws Exception {
        ((JTextField) Ui.field(form, field)).setText(text);
    }

    // the buy dialog as the E-signatures tab opens it, once the trial check has passed
    @Test
    void anUnpaidOrderIsRefusedAndKeepsTheFormAPaidOneAddsTheCredits() throws Exception {
        MainPanel main = Running.program();
        FormBuyMoreCredits form = Ui.edt(() -> new FormBuyMoreCredits(main._FrameOwner, main.currentUser));
        // isConnected shows that the dialog reached the service when it was built.
        assertTrue(form.isConnected);
        Ui.click(form, "10 e-signature credits ($15.00)");
        choose(form, "jComboBoxCountry", 1);
        choose(form, "jComboBoxState", 2);
        type(form, "jTextFielFirstName", "Pat");
        type(form, "jTextFielLastName", "Sample");
        type(form, "jTextFieldStreet", "100 Main Street");
        type(form, "jTextFieldCity", "Springfield");
        type(form, "jTextFieldZip", "62701");
        choose(form, "jComboBoxCCType", 1);
        // This number is one digit off the valid test number, so the check digit fails before any
        // order is sent.
        type(form, "jTextFieldCCNumber", "4111111111111112");
        choose(form, "jComboBoxCCMonth", 3);
        choose(form, "jComboBoxCCYear", 2);
        type(form, "jTextFieldCCSecCode", "123");
        Ui.click(form, "Continue");
        assertTrue(Ui.message().contains("Wrong CC Number"));

        type(form, "jTextFieldCCNumber", "4111111111111111");
        Ui.click(form, "Continue");
        Ui.click(Ui.pane(), "Submit");
        // A declined payment keeps the filled form and leaves updatedNumberCredits at -1 and the
        // balance at 0.
        assertEquals("The payment was declined: no order was placed", Ui.message());
        assertEquals("Pat", ((JTextField) Ui.field(form, "jTextFielFirstName")).getText());
        assertEquals(-1, form.updatedNumberCredits);
        assertEquals(0, MainPanel.get_webService().getSignixTokenCount());

        // acceptOrders makes the server take the next order; it is reset in finally so other tests
        // see declines again.
        AccountOps.acceptOrders = true;
        try {
            Ui.click(form, "Continue");
            Ui.click(Ui.pane(), "Submit");
            Ui.click(Ui.pane(), "Close");
            Ui.settle();
        } finally {
            AccountOps.acceptOrders = false;
        }
        // After a paid order the dialog asks for a reload and reports 10 credits, and the service
        // balance agrees.
        assertTrue(form.needReload);
        assertEquals(10, form.updatedNumberCredits);
        assertEquals(10, MainPanel.get_webService().getSignixTokenCount());
        FormBuyMoreCredits next = Ui.edt(() -> new FormBuyMoreCredits(main._FrameOwner, main.currentUser));
        // A new dialog is prefilled with the last billing address used.
        assertEquals("100 Main Street", ((JTextField) Ui.field(next, "jTextFieldStreet")).getText(), "the last billing address");
    }

    @Test
    void cardNumbersAreCheckedByBrandLengthAndCheckDigit() {
        // The brand table and its indexes are static fields set here, so this test runs without
        // the dialog.
        CreditCard.cardNames = new String[] { "-- Select --", "Visa", "MasterCard", "AmericanExpress", "Discover" };
        CreditCard.VISA = 1;
        CreditCard.MASTERCARD = 2;
        CreditCard.AMERICAN_EXPRESS = 3;
        CreditCard.DISCOVER = 4;
        assertEquals("Visa", CreditCard.validCC("4111111111111111"));
        assertEquals("Visa", CreditCard.validCC("4222222222222"));
        assertEquals("MasterCard", CreditCard.validCC("5555555555554444"));
        // A number in the 2-series range is also accepted as MasterCard.
        assertEquals("MasterCard", CreditCard.validCC("2223003122003222"));
        assertEquals("AmericanExpress", CreditCard.validCC("378282246310005"));
        assertEquals("Discover", CreditCard.validCC("6011111111111117"));
        assertEquals("", CreditCard.validCC("4111111111111112"), "check digit");
        assertEquals("", CreditCard.validCC("411111111111111"), "length");
        // This 14-digit number belongs to a brand missing from the table, so it gets the empty
        // name.
        assertEquals("", CreditCard.validCC("30569309025904"), "a brand the service does not take");
        // Dashes make it something other than a plain number, so it is refused too.
        assertEquals("", CreditCard.validCC("4111-1111-1111-1111"));
        assertFalse(CreditCard.isNumber(""));
    }
}
