/*
 * Basic tabbed-pane UI that gives every tab an optional minimum width and paints each tab
 * background as a vertical gradient based on that tab's own background colour.
 */
package br.com.sylabex.ui;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * Tabs with a soft gradient and, when asked, a fixed minimum width.
 */
public class PlasticTabbedPaneUI extends BasicTabbedPaneUI {

    private int _intUserTabWidth = 0;

    /** Every tab is at least this wide (0: as wide as its title). */
    public void setUserTabWidth(int width) {
        _intUserTabWidth = width;
        // tabPane is null until the UI is installed; revalidate makes the pane lay out its tabs
        // again with the new width.
        if (tabPane != null)
            tabPane.revalidate();
    }

    @Override
    protected int calculateTabWidth(int tabPlacement, int tabIndex, FontMetrics metrics) {
        // The larger of the two widths wins: with a minimum of 100, a title needing 60 gives 100
        // and one needing 140 gives 140.
        return Math.max(_intUserTabWidth, super.calculateTabWidth(tabPlacement, tabIndex, metrics));
    }

    @Override
    protected void paintTabBackground(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h,
            boolean isSelected) {
        Color base = tabPane.getBackgroundAt(tabIndex);
        // A selected tab runs from white down to its base colour; other tabs run from a brighter
        // to a darker version of the base.
        Color top = isSelected ? Color.WHITE : base.brighter();
        Color bottom = isSelected ? base : base.darker();
        // Painting on a copy keeps the gradient paint from carrying over to later drawing on g;
        // the copy is disposed afterwards.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setPaint(new GradientPaint(x, y, top, x, y + h, bottom));
        g2.fillRect(x + 1, y + 1, w - 2, h - 1);
        g2.dispose();
    }
}
