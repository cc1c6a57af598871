package com.pelvaren.javaforms.esignatures.preview;

import com.pelvaren.javaforms.esignatures.SignField;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * A signature tab drawn over its page in the preview, in the colour of its role;
 * an inactive tab is drawn grey. Its context menu sends it or leaves it out, and makes it optional.
 */
public class TabPanel extends JPanel implements ActionListener {
    private static final long serialVersionUID = 1L;

    /**
     * Grey at half alpha, so the form shows through an inactive tab.
     */
    private static final Color INACTIVE = new Color(0x80808080, true);

    private SignatureFormPreview preview;
    private SignField tab;
    private TabPanel parentPanel;
    private List<TabPanel> children = new ArrayList<TabPanel>();

    public TabPanel(SignatureFormPreview preview, SignField tab) {
        this.preview = preview;
        this.tab = tab;
        // Registers this panel with the field before fieldActive sets the colour.
        tab.setPanel(this);
        setOpaque(false);
        setBounds(tab.getBounds());
        setToolTipText(tab.getDisplayRole() + " - " + tab.getDisplayType());
        fieldActive(tab.isActive());
        // The popup trigger comes on press on some platforms and on release on others, so both are
        // checked.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                showPopup(e);
            }
        });
    }

    private void showPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
            PreviewPopupMenu menu = preview.getPopupMenu(this);
            menu.setState(tab.isActive(), tab.isOptional());
            menu.show(this, e.getX(), e.getY());
        }
    }

    public void actionPerformed(ActionEvent e) {
        if (PreviewPopupMenu.INCLUDE.equals(e.getActionCommand())) {
            // Children take their tab's new state, not the toggle of their own, so all end up
            // alike.
            boolean active = !tab.isActive();
            tab.setActive(active);
            for (SignField child : tab.getChildren()) {
                child.setActive(active);
            }
        } else if (PreviewPopupMenu.OPTIONAL.equals(e.getActionCommand())) {
            // Optional is toggled on this tab only, not on its children.
            tab.setOptional(!tab.isOptional());
        }
        // Any menu choice marks the preview changed.
        preview.isDirty = true;
    }

    /** The tab was made active or inactive. */
    public void fieldActive(boolean active) {
        Color color = active ? preview.getColor(tab.getRole()) : INACTIVE;
        setBackground(color);
        // The border is the same colour made opaque: the one-argument Color constructor drops the
        // alpha that getRGB keeps.
        setBorder(BorderFactory.createLineBorder(new Color(color.getRGB())));
        repaint();
    }

    /** A tab (a date or other field) that belongs to this one. */
    public void addChild(TabPanel child, boolean init) {
        children.add(child);
    }

    public void setParent(TabPanel parent) {
        parentPanel = parent;
    }

    /**
     * No super call: only the translucent fill is drawn.
     */
    @Override
    protected void paintComponent(Graphics g) {
        // translucent fill, so the form shows through
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
    }
}
