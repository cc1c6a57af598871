/*
 * Paints a translucent white veil with a wheel of 12 bars whose shading turns, driven by a Swing
 * timer that runs only while the component is visible. setVisible is the single switch: start and
 * stop call it, and it starts or stops the timer. Empty mouse and key listeners make this
 * component take the input events. When it is used as a glass pane, those events then stay off the
 * window below.
 */
package br.com.sylabex.components;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * A busy indicator: a light veil with a turning wheel of bars. Used as a glass pane it also keeps the
 * mouse and keys away from the window below while it is visible.
 */
public class HiPerfInfiniteProgressPanel extends JComponent {

    private static final long serialVersionUID = 1L;
    private static final int BARS = 12;

    private final boolean _bShowText;
    private int _intStep = 0;
    /**
     * Every 80 ms this moves the darkest bar on by one and repaints. The timer runs on the event
     * thread like paintComponent, so _intStep needs no locking.
     */
    private final Timer _timer = new Timer(80, e -> {
        _intStep = (_intStep + 1) % BARS;
        repaint();
    });

    /** @param showText whether to write the "please wait" text under the wheel */
    public HiPerfInfiniteProgressPanel(boolean showText) {
        _bShowText = showText;
        setOpaque(false);
        // A component with mouse listeners receives the mouse events itself, so clicks and moves
        // over it go nowhere else.
        addMouseListener(new MouseAdapter() { });
        addMouseMotionListener(new MouseAdapter() { });
        addKeyListener(new KeyAdapter() { });
        // Tab and Shift-Tab then arrive as key events here, not as focus moves out of the panel.
        setFocusTraversalKeysEnabled(false);
    }

    public void start() {
        setVisible(true);
    }

    public void stop() {
        setVisible(false);
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            _timer.start();
            // The panel takes focus so the empty key listener gets the keystrokes.
            requestFocusInWindow();
        } else {
            _timer.stop();
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Paints on a copy so the antialiasing hint, colors and strokes don't stay on the caller's
        // Graphics; the copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(new Color(255, 255, 255, 120));
        g2.fillRect(0, 0, getWidth(), getHeight());
        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        // Radius is one sixth of the smaller side, clamped to 8..40; in the 180 by 140 wait
        // dialog's panel area that is at most 140 / 6 = 23.
        int radius = Math.max(8, Math.min(40, Math.min(getWidth(), getHeight()) / 6));
        for (int i = 0; i < BARS; i++) {
            int age = (_intStep - i + BARS) % BARS;
            // Alpha fades with age: the current bar (age 0) is 255, the oldest (age 11) is 255 -
            // 11 * 200 / 12 = 255 - 183 = 72.
            int alpha = 255 - age * 200 / BARS;
            g2.setColor(new Color(60, 60, 60, alpha));
            double angle = 2 * Math.PI * i / BARS;
            // Each bar runs outward from half the radius to the full radius, leaving the centre
            // empty.
            int x1 = cx + (int) (Math.cos(angle) * radius / 2);
            int y1 = cy + (int) (Math.sin(angle) * radius / 2);
            int x2 = cx + (int) (Math.cos(angle) * radius);
            int y2 = cy + (int) (Math.sin(angle) * radius);
            // Stroke width scales with the wheel, radius / 7, but never below 2 pixels.
            g2.setStroke(new BasicStroke(Math.max(2f, radius / 7f), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g2.drawLine(x1, y1, x2, y2);
        }
        if (_bShowText) {
            String text = Resources.global.getString("PLEASE_WAIT");
            g2.setFont(getFont() != null ? getFont() : new Font("Dialog", Font.BOLD, 14));
            FontMetrics fm = g2.getFontMetrics();
            g2.setColor(Color.DARK_GRAY);
            g2.drawString(text, cx - fm.stringWidth(text) / 2, cy + radius + fm.getHeight() + 4);
        }
        g2.dispose();
    }
}
