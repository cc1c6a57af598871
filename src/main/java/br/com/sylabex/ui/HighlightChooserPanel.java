/*
 * A colour chooser panel offering a fixed set of highlighter swatches, and a static helper that
 * shows it as the only panel of a modal JColorChooser dialog. Each swatch is a button whose
 * background is its colour. Clicking one sets that colour in the chooser's selection model.
 * updateChooser then gives a heavier border to the swatch equal to the model's colour.
 */
package br.com.sylabex.ui;

import br.com.sylabex.components.Resources;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.colorchooser.AbstractColorChooserPanel;

/**
 * A color chooser panel with the highlighter colors.
 */
public class HighlightChooserPanel extends AbstractColorChooserPanel implements ActionListener {
    private static final long serialVersionUID = 1L;

    /**
     * buildChooser lays these out in two rows; the first entry is also the default colour.
     */
    private static final Color[] COLORS = {
        new Color(255, 255, 0), new Color(0, 255, 0), new Color(0, 255, 255), new Color(255, 0, 255),
        new Color(255, 200, 0), new Color(150, 200, 255), new Color(255, 175, 175), new Color(192, 192, 192)
    };

    public static Color getDefaultColor() {
        return COLORS[0];
    }

    /**
     * Shows a modal chooser of the highlighter colors.
     * @return the color picked, or null when the user cancelled
     */
    public static Color showDialog(Component parent, String title, Color initial) {
        // A null initial colour falls back to the first swatch.
        final JColorChooser chooser = new JColorChooser(initial != null ? initial : getDefaultColor());
        // The highlighter swatches are the chooser's only panel, and an empty preview panel takes
        // the place of the standard preview.
        chooser.setChooserPanels(new AbstractColorChooserPanel[] {new HighlightChooserPanel()});
        chooser.setPreviewPanel(new JPanel());
        // A one-element array lets the anonymous OK listener pass the result out. It stays null
        // unless OK runs, because no cancel listener is given.
        final Color[] picked = new Color[1];
        JDialog dialog = JColorChooser.createDialog(parent, title, true, chooser, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                picked[0] = chooser.getColor();
            }
        }, null);
        // The dialog is modal, so this blocks until it closes, and picked[0] is set by then.
        dialog.setVisible(true);
        dialog.dispose();
        return picked[0];
    }

    @Override
    protected void buildChooser() {
        setLayout(new GridLayout(2, COLORS.length / 2, 4, 4));
        for (Color color : COLORS) {
            JButton swatch = new JButton();
            swatch.setBackground(color);
            swatch.setOpaque(true);
            swatch.setBorder(BorderFactory.createLineBorder(Color.GRAY));
            swatch.setPreferredSize(new Dimension(32, 20));
            swatch.addActionListener(this);
            add(swatch);
        }
    }

    @Override
    public void updateChooser() {
        Color current = getColorFromModel();
        for (Component c : getComponents()) {
            // Color.equals compares the exact RGB and alpha values, so a model colour that is not
            // one of the swatches leaves every swatch with the thin grey border. The matching
            // swatch gets a two-pixel black border.
            boolean selected = c.getBackground().equals(current);
            ((JButton) c).setBorder(BorderFactory.createLineBorder(selected ? Color.BLACK : Color.GRAY, selected ? 2 : 1));
        }
    }

    public void actionPerformed(ActionEvent e) {
        // The clicked swatch's background is the colour it stands for.
        getColorSelectionModel().setSelectedColor(((Component) e.getSource()).getBackground());
    }

    @Override
    public String getDisplayName() {
        return Resources.global.getString("HILIGHT_COLOR");
    }

    @Override
    public Icon getSmallDisplayIcon() {
        // Neither display icon is provided, so both getters return null.
        return null;
    }

    @Override
    public Icon getLargeDisplayIcon() {
        return null;
    }
}
