package com.pelvaren.javaforms.esignatures.preview;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * The preview's legend: a column of legend items, one for each recipient.
 */
public class LegendPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    /**
     * Stacks the items top to bottom, left-aligned in the parent.
     */
    public LegendPanel() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setAlignmentX(LEFT_ALIGNMENT);
    }
}
