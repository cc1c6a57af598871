package br.com.sylabex.components.i32.strikout;

import br.com.sylabex.components.i32.GText;
import br.com.sylabex.components.i32.Spyglass;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

/**
 * While attached to the pages of the form, a drag across form text strikes it out;
 * a click on struck-out text clears it.
 */
public class StrikeoutTool extends MouseAdapter {

    protected final ArrayList<Spyglass> _spyglasses;
    private boolean _detached = false;
    private Point _pressedAt;
    private GText _text;        // the text where the selection started

    /**
     * Made tools are attached at once: every spyglass gets this listener and the text cursor.
     */
    public StrikeoutTool(ArrayList<Spyglass> spyglasses) {
        _spyglasses = spyglasses;
        for (Spyglass spyglass : _spyglasses) {
            spyglass.addMouseListener(this);
            spyglass.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        }
    }

    public void detach() {
        for (Spyglass spyglass : _spyglasses) {
            spyglass.removeMouseListener(this);
            spyglass.setCursor(Cursor.getDefaultCursor());
        }
        _detached = true;
    }

    public boolean isDetached() {
        return _detached;
    }

    /**
     * Only the flag changes. Listeners and cursors stay as they are.
     */
    public void setDetachStatus(boolean detached) {
        _detached = detached;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        _pressedAt = e.getPoint();
        // null when the press is not on form text, and then the release marks nothing.
        _text = ((Spyglass) e.getSource()).startSelection(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        Spyglass spyglass = (Spyglass) e.getSource();
        if (_text != null) {
            markText(spyglass, _text, e);
            _text = null;
        }
        // A release at the exact point of the press is a click. It clears the marks there, even
        // after markText ran for it.
        if (e.getPoint().equals(_pressedAt)) {
            clearText(spyglass, e);
        }
        _pressedAt = null;
        spyglass.repaint();
        // The page is marked modified on every release, even one that changed nothing.
        spyglass.setModified(true);
    }

    /**
     * Marks the characters of the text selected from the press to this release.
     */
    protected void markText(Spyglass spyglass, GText text, MouseEvent e) {
        spyglass.endSelection(e, text);
    }

    /**
     * Clears the marks under the point clicked.
     */
    protected void clearText(Spyglass spyglass, MouseEvent e) {
        spyglass.clearStrikeout(e);
    }
}
