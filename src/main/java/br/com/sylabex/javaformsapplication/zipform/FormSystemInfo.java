/*
 * A small dialog shows read-only text for support calls. The text contains the application
 * version, selected Java and system properties, heap and processor figures, and the working
 * folders kept as statics on MainPanel. The text is built once, when the dialog is constructed, so
 * it shows the values at opening time. The OK button hides and disposes the dialog.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;
import br.com.sylabex.ui.DialogUtil;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

// Shows the version, the Java and system properties and the working folders, for support calls
public class FormSystemInfo extends JDialog implements ActionListener {

    private JButton jButtonOK = null;

    public FormSystemInfo(Frame owner) {
        super(owner);
        jbInit();
    }

    private void jbInit() {
        setTitle("zipForm " + Resources.version.getString("VERSION.NUMBER"));

        JTextArea info = new JTextArea(getSystemInfo());
        info.setEditable(false);
        // A monospaced font keeps the "key = value" lines aligned and easy to read.
        info.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        // Putting the caret at position 0 makes the scroll pane open at the first line, not the
        // last.
        info.setCaretPosition(0);
        JScrollPane scroll = new JScrollPane(info);
        scroll.setPreferredSize(new Dimension(560, 320));

        // The button label comes from the look and feel's OK text, so no resource key is needed.
        jButtonOK = new JButton(UIManager.getString("OptionPane.okButtonText"));
        jButtonOK.addActionListener(this);
        DialogUtil.layOut(this, scroll, jButtonOK);
    }

    private static String getSystemInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("version = ").append(Resources.version.getString("VERSION.NUMBER")).append('\n');
        String[] keys = { "java.version", "java.vendor", "java.home", "os.name", "os.version", "os.arch",
                "user.name", "user.home", "user.dir", "user.language", "file.encoding" };
        for (String key : keys) {
            // A property that is not set is shown with an empty value.
            sb.append(key).append(" = ").append(System.getProperty(key, "")).append('\n');
        }
        Runtime rt = Runtime.getRuntime();
        // Bytes are divided by 1024*1024 using whole-number division, so 268435456 bytes shows as
        // "256 MB". Used memory is the current heap size minus its free part.
        sb.append("memory.max = ").append(rt.maxMemory() / (1024 * 1024)).append(" MB\n");
        sb.append("memory.used = ").append((rt.totalMemory() - rt.freeMemory()) / (1024 * 1024)).append(" MB\n");
        sb.append("processors = ").append(rt.availableProcessors()).append('\n');
        sb.append("folder.zipform = ").append(MainPanel._strZipForm).append('\n');
        sb.append("folder.user = ").append(MainPanel._strUserPath).append('\n');
        sb.append("folder.library = ").append(MainPanel._strLibraryPath).append('\n');
        sb.append("folder.transactions = ").append(MainPanel._strLocalPath).append('\n');
        return sb.toString();
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == jButtonOK) {
            // The dialog is hidden first and then disposed, which releases its window resources.
            setVisible(false);
            dispose();
        }
    }
}
