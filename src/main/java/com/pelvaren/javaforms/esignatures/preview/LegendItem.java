package com.pelvaren.javaforms.esignatures.preview;

import com.pelvaren.javaforms.esignatures.RecipientBase;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * A line of the preview's legend: the colour of a recipient's tabs and the recipient's role.
 * It is greyed out while the recipient is not active.
 */
public class LegendItem extends JLabel {
    private static final long serialVersionUID = 1L;

    private boolean docusign;

    /**
     * Registers itself with the recipient, so later changes reach recActive, and takes the
     * recipient's current state at once.
     */
    public LegendItem(final Color color, RecipientBase rec) {
        super(rec.getDisplayRole());
        // A filled 12 by 12 square in the role's colour.
        setIcon(new Icon() {
            public void paintIcon(Component c, Graphics g, int x, int y) {
                g.setColor(color);
                g.fillRect(x, y, getIconWidth(), getIconHeight());
            }

            public int getIconWidth() {
                return 12;
            }

            public int getIconHeight() {
                return 12;
            }
        });
        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        setAlignmentX(LEFT_ALIGNMENT);
        rec.setLegend(this);
        recActive(rec.isActive());
    }

    /** Whether the preview is for DocuSign. */
    public void setDocusign(boolean docusign) {
        this.docusign = docusign;
    }

    /** The recipient was made active or inactive. */
    public void recActive(boolean active) {
        // Swing draws a disabled label greyed out.
        setEnabled(active);
    }
}
