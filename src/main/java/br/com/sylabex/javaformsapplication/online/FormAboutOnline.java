/*
 * Builds a non-modal about dialog that shows the version from the version resources, the signed-in
 * user's display name, and the running Java version and vendor. The constructor only lays it out
 * and packs it, so the caller must make it visible. Its OK button hides and disposes it. Its
 * system-info button hands an "info32" action to the main panel rather than showing anything
 * itself.
 */
package br.com.sylabex.javaformsapplication.online;

import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

// The About box of the online client: product, version and the Java that runs it
public class FormAboutOnline extends JDialog implements ActionListener {

    private JButton jButtonOK = null;
    private JButton jButtonSystemInfo = null;

    public FormAboutOnline(Frame owner) {
        super(owner);
        jbInit();
    }

    private void jbInit() {
        setTitle(Resources.global.getString("TOOLBAR_BUTTON_ABOUT"));
        setResizable(false);

        MainPanel main = MainPanel.getInstance();
        // Empty when no main panel exists yet or nobody is signed in, so the label then shows a
        // blank line where the name would be.
        String user = main != null && main.currentUser != null ? main.currentUser.getDisplayName() : "";
        JLabel text = new JLabel("<html><b>zipForm Online</b><br>"
                + Resources.version.getString("VERSION.NUMBER") + "<br>" + user + "<br><br>Java "
                + System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")</html>");
        text.setBorder(BorderFactory.createEmptyBorder(16, 20, 8, 20));

        jButtonOK = new JButton(UIManager.getString("OptionPane.okButtonText"));
        jButtonOK.addActionListener(this);
        jButtonSystemInfo = new JButton(Resources.global.getString("SYSTEM_INFO"));
        jButtonSystemInfo.addActionListener(this);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttons.add(jButtonSystemInfo);
        buttons.add(jButtonOK);

        JPanel content = new JPanel(new BorderLayout());
        content.add(text, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        // Makes Enter press OK, which closes the dialog.
        getRootPane().setDefaultButton(jButtonOK);
        pack();
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == jButtonSystemInfo) {
            // The main panel's own handler does the work, with this dialog passed as the event
            // source, and the dialog stays open.
            MainPanel.getInstance().actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "info32"));
        } else if (e.getSource() == jButtonOK) {
            setVisible(false);
            dispose();
        }
    }
}
