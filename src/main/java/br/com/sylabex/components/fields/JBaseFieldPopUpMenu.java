/*
 * Builds a right-click menu for one text editor and runs each item on that editor. The constructor
 * adds the cut, copy and paste items and, when asked, the upper-case, lower-case and capitalize
 * items, all sharing this object as their listener. Each time the menu opens, a listener enables
 * or disables the items from the editor's current selection and editability. Clicks are sent by
 * action command to the editor's clipboard methods or to changeCase, and focus then goes back to
 * the editor.
 */
package br.com.sylabex.components.fields;

import br.com.sylabex.components.Resources;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.JTextComponent;

/**
 * Right-click menu of a text editor: cut, copy, paste and, when asked, the text case items.
 */
public class JBaseFieldPopUpMenu implements ActionListener {

    private final JTextComponent _editor;
    private final JPopupMenu _clipboardMenu = new JPopupMenu();

    public JBaseFieldPopUpMenu(JTextComponent editor, boolean addCaseItems) {
        _editor = editor;
        addItem("POPUP_ITEM_CUT", "cut");
        addItem("POPUP_ITEM_COPY", "copy");
        addItem("POPUP_ITEM_PASTE", "paste");
        if (addCaseItems) {
            // The separator is not a JMenuItem, so the enabling loop skips it.
            _clipboardMenu.addSeparator();
            addItem("POPUP_ITEM_UPPER_CASE", "u");
            addItem("POPUP_ITEM_LOWER_CASE", "l");
            addItem("POPUP_ITEM_CAPITALIZE", "c");
        }
        // the items follow the editor's state each time the menu opens
        _clipboardMenu.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                boolean editable = _editor.isEditable() && _editor.isEnabled();
                boolean selected = _editor.getSelectionStart() != _editor.getSelectionEnd();
                for (Component c : _clipboardMenu.getComponents()) {
                    if (c instanceof JMenuItem) {
                        String cmd = ((JMenuItem) c).getActionCommand();
                        // Copy needs only a selection, cut needs a selection in an editable
                        // editor, and paste and the case items need only an editable, enabled
                        // editor. For example, a read-only editor with text selected enables copy
                        // alone.
                        c.setEnabled("copy".equals(cmd) ? selected : editable && (selected || ! "cut".equals(cmd)));
                    }
                }
            }
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}
            public void popupMenuCanceled(PopupMenuEvent e) {}
        });
    }

    public JPopupMenu getClipBoardMenu() {
        return _clipboardMenu;
    }

    private void addItem(String key, String command) {
        JMenuItem item = new JMenuItem(Resources.global.getString(key));
        item.setActionCommand(command);
        item.addActionListener(this);
        _clipboardMenu.add(item);
    }

    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        if ("cut".equals(cmd)) {
            _editor.cut();
        } else if ("copy".equals(cmd)) {
            _editor.copy();
        } else if ("paste".equals(cmd)) {
            _editor.paste();
        } else {
            changeCase(cmd);
        }
        // The menu took focus when it opened, so focus is returned to the editor for typing to go
        // on there.
        _editor.grabFocus();
    }

    // changes the case of the selection, or of the whole text when nothing is selected
    private void changeCase(String cmd) {
        int start = _editor.getSelectionStart();
        int end = _editor.getSelectionEnd();
        String text = _editor.getText();
        // With no selection, the whole text is changed: for "abc" with the caret at 1, start
        // becomes 0 and end becomes 3.
        if (start == end) {
            start = 0;
            end = text.length();
        }
        String part = text.substring(start, end);
        if ("u".equals(cmd)) {
            part = part.toUpperCase();
        } else if ("l".equals(cmd)) {
            part = part.toLowerCase();
        } else {
            // capitalize the first letter of each space-separated word
            StringBuilder sb = new StringBuilder();
            boolean wordStart = true;
            // Only a space starts a new word, so "hELLO wORLD" becomes "Hello World", while "a-b"
            // becomes "A-b".
            for (char c : part.toCharArray()) {
                if (c == ' ') {
                    wordStart = true;
                    sb.append(c);
                } else {
                    sb.append(wordStart ? Character.toUpperCase(c) : Character.toLowerCase(c));
                    wordStart = false;
                }
            }
            part = sb.toString();
        }
        // The whole text is rebuilt around the changed range, and the range is selected again so
        // that another item can be applied to it.
        _editor.setText(text.substring(0, start) + part + text.substring(end));
        _editor.select(start, end);
    }
}
