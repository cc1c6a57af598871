package br.com.sylabex.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;

/**
 * A flat button of the ribbon and the tool bar. Its action command is the name of its image.
 * An option button also shows its focus colour (the colour that the tool applies) under the icon.
 */
public class RibbonButton extends JButton {

    private static final long serialVersionUID = 1L;

    private Color _focusColor = new Color(255, 214, 120);
    private final boolean _bShowFocusColor;

    RibbonButton(String command, Icon icon, boolean showFocusColor) {
        super(icon);
        _bShowFocusColor = showFocusColor;
        setActionCommand(command);
        setFocusable(false);
        setContentAreaFilled(false);
        setRolloverEnabled(true);
        setMargin(new Insets(2, 2, 2, 2));
        getModel().addChangeListener(e -> setBorderPainted(getModel().isRollover() && isEnabled()));
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(160, 180, 210)),
                BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        setBorderPainted(false);
    }

    public Color getFocusColor() {
        return _focusColor;
    }

    public void setFocusColor(Color color) {
        _focusColor = color;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (_bShowFocusColor && _focusColor != null) {
            g.setColor(isEnabled() ? _focusColor : _focusColor.brighter());
            g.fillRect(4, getHeight() - 6, getWidth() - 8, 3);
        }
    }
}
