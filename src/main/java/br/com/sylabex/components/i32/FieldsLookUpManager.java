/*
 * Keeps one pick list of values per datum in a file under a per-user folder, and shows it in a
 * dialog where the user can apply, add or remove values. A single instance, made lazily, holds the
 * folder set by start and the state of the last dialog shown: its field, list and list model,
 * which actionPerformed reads. Each change is written back to the file at once.
 */
package br.com.sylabex.components.i32;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.cff.CffDataProperties;
import br.com.sylabex.components.fields.JBaseField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Keeps the look-up lists of fields (the values that a user can pick for a field), stored
 * in the user's look-ups folder, and the windows that show them.
 * The list of a datum is the file "&lt;data id&gt;.dat" (UTF-8), one value a line; a line break in a
 * value is kept as a carriage return.
 */
public class FieldsLookUpManager implements ActionListener {

    /**
     * Owner and centring reference of every dialog and message shown here.
     */
    public static Frame _FrameOwner;

    /**
     * Made on the first getInstance call; that method is synchronized, so concurrent first calls
     * share one instance.
     */
    private static FieldsLookUpManager _instance;

    private String _strLookUpsPath;

    private final List<Window> _openWindows = new ArrayList<Window>();

    // the field of the open window, its list and the list's values
    private FieldObject _field;
    private JList<String> _list;
    /**
     * One model is reused by every dialog, because show clears and refills it.
     */
    private final DefaultListModel<String> _values = new DefaultListModel<String>();

    public static synchronized FieldsLookUpManager getInstance() {
        if (_instance == null) {
            _instance = new FieldsLookUpManager();
        }
        return _instance;
    }

    /**
     * Opens the manager of the look-up lists, for the field that was edited last.
     */
    public static void displayManager() {
        FieldsLookUpManager manager = getInstance();
        // Closing older dialogs first keeps a single dialog on the shared state.
        manager.disposeAll();
        JBaseField last = JBaseField.getLastField();
        // With no last field, datum or data, the user gets a message instead of a dialog.
        if (last == null || last.getDataField().getDatum() == null || last.getDataField().getDatum().getData() == null) {
            JOptionPane.showMessageDialog(_FrameOwner, Resources.global.getString("LOOKUP_NO_FIELD"));
            return;
        }
        manager.show(last.getDataField());
    }

    /**
     * Starts on the look-ups folder of the signed-in user.
     */
    public void start(String lookUpsPath) {
        // Open dialogs belong to the previous folder, so they are closed before switching.
        disposeAll();
        _strLookUpsPath = lookUpsPath;
    }

    /**
     * Closes every look-up window (when the transaction closes).
     */
    public void disposeAll() {
        for (Window w : _openWindows) {
            w.dispose();
        }
        _openWindows.clear();
    }

    private void show(FieldObject field) {
        _field = field;
        _values.clear();
        // The list is read from disk each time a dialog opens.
        for (String value : getValues(field.getDatum())) {
            _values.addElement(value);
        }
        _list = new JList<String>(_values);
        _list.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    // A double click acts as the Use button, through the same command path.
                    actionPerformed(new ActionEvent(_list, 0, "LOOKUP_USE"));
                }
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        // Each key is both the button's resource label and its action command.
        for (String key : new String[] { "LOOKUP_USE", "LOOKUP_ADD", "LOOKUP_REMOVE", "IDCLOSE" }) {
            JButton button = new JButton(Resources.global.getString(key));
            button.setActionCommand(key);
            button.addActionListener(this);
            buttons.add(button);
        }
        JPanel content = new JPanel(new BorderLayout(5, 5));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        content.add(new JScrollPane(_list), BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        CffDataProperties datum = field.getDatum();
        // The title uses the datum's caption, or the field's description when the caption is
        // empty.
        JDialog window = new JDialog(_FrameOwner, Resources.formatGlobal("LOOKUP_TITLE",
                datum.m_Caption.length() > 0 ? datum.m_Caption : field.getDescription()));
        window.setContentPane(content);
        _list.setVisibleRowCount(8);
        window.pack();
        window.setLocationRelativeTo(_FrameOwner);
        // JDialog(Frame, String) is modeless, so setVisible returns at once.
        _openWindows.add(window);
        window.setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {
        // Relies on show having run: _field and _list come from the last dialog.
        CffDataProperties datum = _field.getDatum();
        String cmd = e.getActionCommand();
        String selected = _list.getSelectedValue();
        if ("IDCLOSE".equals(cmd)) {
            disposeAll();
            return;
        }
        // Use writes the picked value into the datum, saves it and recalculates; the unchanged
        // list is still written back.
        if ("LOOKUP_USE".equals(cmd) && selected != null) {
            datum.setValue(selected);
            _field.saveDatumAndCalculate();
        } else if ("LOOKUP_ADD".equals(cmd) && ! datum.getData().isEmptyValue() && ! _values.contains(datum.getValue())) {
            _values.addElement(datum.getValue());
        } else if ("LOOKUP_REMOVE".equals(cmd) && selected != null) {
            _values.removeElement(selected);
        } else {
            // Nothing applied, for example Use with no selection, so the file is not rewritten.
            return;
        }
        setValues(datum, Collections.list(_values.elements()));
    }

    // the look-up list of a datum
    List<String> getValues(CffDataProperties datum) {
        // For data id 57, the file is 57.dat in the look-ups folder.
        File file = new File(_strLookUpsPath, datum.m_sDataId + ".dat");
        List<String> values = new ArrayList<String>();
        try {
            if (file.exists()) {
                String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                // Files.write ends each line with the same separator, so the split recovers the
                // lines; empty lines, including a trailing one, are dropped.
                for (String line : content.split(Pattern.quote(System.lineSeparator()))) {
                    if (line.length() > 0) {
                        values.add(line.replace('\r', '\n'));
                    }
                }
            }
        } catch (IOException e) {
            // A read failure reaches the caller as an unchecked exception, while a write failure
            // in setValues only shows a message.
            throw new IllegalStateException("the look-up list " + file + " cannot be read", e);
        }
        return values;
    }

    void setValues(CffDataProperties datum, List<String> values) {
        List<String> lines = new ArrayList<String>();
        for (String value : values) {
            // A line break inside a value would split it into two entries when read, so it is
            // stored as a carriage return.
            lines.add(value.replace('\n', '\r'));
        }
        try {
            // Without options, Files.write creates or truncates the file and rewrites the whole
            // list in the model's order.
            Files.write(new File(_strLookUpsPath, datum.m_sDataId + ".dat").toPath(), lines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(_FrameOwner, e.getMessage());
        }
    }
}
