/*
 * Shows a modal dialog that offers to adjust the documents' expiration automatically or to pick a
 * date by hand. The constructor takes the expiration from the middle part of sDates, shows it in
 * the message as MM/dd/yyyy, and blocks until the dialog is disposed. The date spinner starts at
 * that expiration when it lies after now, otherwise at now. The spinner is enabled only while the
 * manual choice is selected.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;
import br.com.sylabex.ui.DialogUtil;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

// Asked when a transaction with online documents is locked: how to set the documents'
// expiration date. sDates is "created/expired/override" (yyyyMMdd each). The dialog is modal and
// shows itself; RetValue is then 0 (leave it), 1 (adjust it by the lock rule) or 2 (getManualDate()).
public class FormAdjustExpDate extends JDialog implements ActionListener {
    private static final long serialVersionUID = 1L;

    /**
     * Stays 0 when the window is closed without a button, since no action fires then.
     */
    public int RetValue = 0;

    private final JRadioButton jRadioAuto = new JRadioButton();
    private final JRadioButton jRadioManual = new JRadioButton();
    private final JSpinner jSpinnerDate = new JSpinner(new SpinnerDateModel());
    private JButton jButtonOK;
    private JButton jButtonCancel;

    public FormAdjustExpDate(Frame owner, String sDates) {
        super(owner, true);
        initialize(expirationOf(sDates));
        setLocationRelativeTo(owner);
        setVisible(true);
    }

    /**
     * Meaningful when RetValue is 2; the spinner's date model holds a Date.
     */
    public Date getManualDate() {
        return (Date) jSpinnerDate.getValue();
    }

    private static Date expirationOf(String sDates) {
        // A null string gives no parts and so no date. String.split drops trailing empty parts, so
        // "created/expired/" with an empty override yields two parts and also gives null.
        String[] dates = sDates == null ? new String[0] : sDates.split("/");
        // Only exactly three parts are accepted, and the middle one is the expiration.
        return dates.length == 3 ? MainPanel.getRightDate(dates[1].trim()) : null;
    }

    private void initialize(Date expiration) {
        setTitle(Resources.global.getString("ADJUST_EXP_TITLE"));
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        // The message shows an empty date when no expiration was found.
        String shown = expiration == null ? "" : new SimpleDateFormat("MM/dd/yyyy").format(expiration);
        JLabel message = new JLabel(MessageFormat.format(Resources.global.getString("ADJUST_EXP_MESSAGE"), shown));

        jRadioAuto.setText(Resources.global.getString("ADJUST_EXP_AUTO"));
        jRadioManual.setText(Resources.global.getString("ADJUST_EXP_MANUAL"));
        ButtonGroup group = new ButtonGroup();
        group.add(jRadioAuto);
        group.add(jRadioManual);
        jRadioAuto.setSelected(true);
        jRadioAuto.addActionListener(this);
        jRadioManual.addActionListener(this);

        JSpinner.DateEditor editor = new JSpinner.DateEditor(jSpinnerDate, "MM/dd/yyyy");
        editor.getTextField().setColumns(8);
        jSpinnerDate.setEditor(editor);
        Date start = new Date();
        // A past or missing expiration would start the spinner before today, so it starts at now
        // instead.
        jSpinnerDate.setValue(expiration != null && expiration.after(start) ? expiration : start);
        // actionPerformed enables it again when the manual choice is picked.
        jSpinnerDate.setEnabled(false);

        JPanel manual = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        manual.add(jRadioManual);
        manual.add(jSpinnerDate);

        JPanel center = new JPanel(new GridLayout(3, 1, 0, 4));
        center.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        center.add(message);
        center.add(jRadioAuto);
        center.add(manual);

        jButtonOK = new JButton(Resources.global.getString("IDOK"));
        jButtonOK.addActionListener(this);
        jButtonCancel = new JButton(Resources.global.getString("IDCANCEL"));
        jButtonCancel.addActionListener(this);
        setResizable(false);
        DialogUtil.layOut(this, center, jButtonOK, jButtonCancel);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == jRadioAuto || e.getSource() == jRadioManual) {
            jSpinnerDate.setEnabled(jRadioManual.isSelected());
        } else if (e.getSource() == jButtonOK) {
            // OK maps the choice to 1 for automatic or 2 for manual; Cancel gives 0.
            RetValue = jRadioManual.isSelected() ? 2 : 1;
            dispose();
        } else if (e.getSource() == jButtonCancel) {
            RetValue = 0;
            dispose();
        }
    }
}
