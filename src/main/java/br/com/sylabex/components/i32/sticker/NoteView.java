/*
 * Shows a PageNote as a panel in the Spyglass's palette layer and keeps the note in step with it.
 * Dragging the title bar moves the panel and writes its new position into the note. Each edit of
 * the text area copies the text into the note and resizes the panel. Every change marks the
 * Spyglass modified. The constructor links note.view back to this panel, and discard removes the
 * panel and repaints the area it covered.
 */
package br.com.sylabex.components.i32.sticker;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.i32.Spyglass;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.MouseInputAdapter;

/**
 * A note shown on its page: a title bar to drag it by, over the text that the user writes.
 * A sticker's bar also links the note to a form.
 */
class NoteView extends JPanel implements DocumentListener {
    private static final long serialVersionUID = 1L;

    private final Spyglass _spyglass;
    private final PageNote _note;
    private final JTextArea _text;
    private Point _grabbedAt;

    NoteView(Spyglass spyglass, PageNote note, String title, Color color, boolean linkable) {
        super(new BorderLayout());
        _spyglass = spyglass;
        _note = note;
        // The back-reference lets the owner of the notes discard each note's panel.
        note.view = this;
        setBackground(color);
        setBorder(BorderFactory.createLineBorder(Color.GRAY));
        JPanel bar = new JPanel(new BorderLayout());
        bar.setOpaque(false);
        bar.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        JLabel label = new JLabel(" " + title);
        label.setFont(label.getFont().deriveFont(Font.BOLD, 10f));
        bar.add(label, BorderLayout.CENTER);
        MouseInputAdapter drag = new MouseInputAdapter() {
            public void mousePressed(MouseEvent e) {
                // The grab point and the drag events are both in the bar's coordinates, and the
                // bar moves with the panel. So the offset moves the panel by the distance the
                // mouse went: grabbed at x 10 and dragged to x 25, the panel moves 15 to the
                // right.
                _grabbedAt = e.getPoint();
            }
            public void mouseDragged(MouseEvent e) {
                setLocation(getX() + e.getX() - _grabbedAt.x, getY() + e.getY() - _grabbedAt.y);
                _note.x = getX();
                _note.y = getY();
                _spyglass.setModified(true);
            }
        };
        bar.addMouseListener(drag);
        bar.addMouseMotionListener(drag);
        add(bar, BorderLayout.NORTH);
        if (linkable) {
            JButton link = new JButton("...");
            link.setToolTipText(Resources.global.getString("FORM_LINK_TITLE"));
            link.setMargin(new Insets(0, 2, 0, 2));
            link.addActionListener(e -> linkForm());
            bar.add(link, BorderLayout.EAST);
        }
        _text = new JTextArea(note.text, 4, 14);
        _text.setLineWrap(true);
        _text.setWrapStyleWord(true);
        _text.setOpaque(false);
        _text.getDocument().addDocumentListener(this);
        add(_text, BorderLayout.CENTER);
        // Size and place are set from the preferred size and the note's stored coordinates; a note
        // stored as not visible still gets its panel, hidden.
        setSize(getPreferredSize());
        setLocation(note.x, note.y);
        setVisible(note.visible);
        spyglass.add(this, JLayeredPane.PALETTE_LAYER);
    }

    // the form picked in FormLinkSelection is named in the note
    private void linkForm() {
        // The dialog is modal, so setVisible blocks here until the user answers.
        FormLinkSelection dialog = MainPanel.getInstance().getFormSelectionDialog();
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        ClsFormDetail form = dialog.getSelectedForm();
        if (form != null) {
            // The link goes on a new line only when the note already has text.
            _text.append((_text.getText().length() > 0 ? "\n" : "") + Resources.formatGlobal("STICKER_LINK_TEXT", form));
        }
    }

    // the user writes the note's text, once the command that made it is over
    void edit() {
        // Focus is requested later on the event queue, after the current event is handled.
        SwingUtilities.invokeLater(() -> _text.requestFocusInWindow());
    }

    // takes the note off its page
    void discard() {
        _spyglass.remove(this);
        _spyglass.repaint(getBounds());
    }

    public void insertUpdate(DocumentEvent e) {
        changedUpdate(e);
    }

    public void removeUpdate(DocumentEvent e) {
        changedUpdate(e);
    }

    public void changedUpdate(DocumentEvent e) {
        _note.text = _text.getText();
        setSize(getPreferredSize());
        validate();
        _spyglass.setModified(true);
    }
}
