package br.com.sylabex.components.i32.strikout;

import br.com.sylabex.components.i32.Spyglass;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

/**
 * While attached to the pages of the form, a drag across form text strikes it out.
 */
public class StrikeoutTool extends MouseAdapter {

    protected final ArrayList<Spyglass> _spyglasses;
    private boolean _detached = false;
    private Point _pressedAt;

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

    public void setDetachStatus(boolean detached) {
        _detached = detached;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        _pressedAt = e.getPoint();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (_pressedAt != null) {
            markText((Spyglass) e.getSource(), _pressedAt, e.getPoint());
            _pressedAt = null;
        }
    }

    /**
     * Marks the form text between the two points (device coordinates of the page).
     */
    protected void markText(Spyglass spyglass, Point from, Point to) {
        throw new UnsupportedOperationException("missing: [pagetools]");
    }
}
