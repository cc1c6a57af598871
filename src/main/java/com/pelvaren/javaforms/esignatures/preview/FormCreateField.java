/*
 * The class-wide lastValues array seeds the text fields each time a dialog is built, so
 * clearLastValues affects only dialogs made after it is called. The getters return trimmed text,
 * and the setters store the text unchanged.
 */
package com.pelvaren.javaforms.esignatures.preview;

import javax.swing.JDialog;
import javax.swing.JTextField;

/**
 * The dialog that takes the signer of a field added in the preview. It offers the
 * values entered last.
 */
public class FormCreateField extends JDialog {
    private static final long serialVersionUID = 1L;

    // first, middle and last name and e-mail entered last
    private static String[] lastValues = { "", "", "", "" };

    /**
     * These initialisers read lastValues once, at construction, so a later clearLastValues does
     * not empty a dialog that is already open. clearLastValues also swaps in a new array rather
     * than blanking the old one.
     */
    private JTextField jTextFieldFirstName = new JTextField(lastValues[0]);
    private JTextField jTextFieldMiddleName = new JTextField(lastValues[1]);
    private JTextField jTextFieldLastName = new JTextField(lastValues[2]);
    private JTextField jTextFieldEmail = new JTextField(lastValues[3]);

    public static void clearLastValues() {
        lastValues = new String[] { "", "", "", "" };
    }

    public String getFirstName() {
        return jTextFieldFirstName.getText().trim();
    }

    public void setFirstName(String value) {
        jTextFieldFirstName.setText(value);
    }

    public String getMiddleName() {
        return jTextFieldMiddleName.getText().trim();
    }

    public void setMiddleName(String value) {
        jTextFieldMiddleName.setText(value);
    }

    public String getLastName() {
        return jTextFieldLastName.getText().trim();
    }

    public void setLastName(String value) {
        jTextFieldLastName.setText(value);
    }

    public String getEmail() {
        return jTextFieldEmail.getText().trim();
    }

    public void setEmail(String value) {
        jTextFieldEmail.setText(value);
    }
}
