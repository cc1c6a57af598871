package br.com.sylabex.ui;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Lays out a container's components in a grid with SpringLayout.
 */
public class SpringUtilities {

    /**
     * Puts the first rows*cols components of the parent (which must use SpringLayout) in a grid, row by row.
     * Each column is as wide as its widest cell and each row as high as its highest cell.
     */
    public static void makeCompactGrid(Container parent, int rows, int cols, int initialX, int initialY,
            int xPad, int yPad) {
        SpringLayout layout = (SpringLayout) parent.getLayout();

        Spring x = Spring.constant(initialX);
        for (int c = 0; c < cols; c++) {
            Spring width = Spring.constant(0);
            for (int r = 0; r < rows; r++)
                width = Spring.max(width, layout.getConstraints(cell(parent, r, c, cols)).getWidth());
            for (int r = 0; r < rows; r++) {
                SpringLayout.Constraints cons = layout.getConstraints(cell(parent, r, c, cols));
                cons.setX(x);
                cons.setWidth(width);
            }
            x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
        }

        Spring y = Spring.constant(initialY);
        for (int r = 0; r < rows; r++) {
            Spring height = Spring.constant(0);
            for (int c = 0; c < cols; c++)
                height = Spring.max(height, layout.getConstraints(cell(parent, r, c, cols)).getHeight());
            for (int c = 0; c < cols; c++) {
                SpringLayout.Constraints cons = layout.getConstraints(cell(parent, r, c, cols));
                cons.setY(y);
                cons.setHeight(height);
            }
            y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
        }

        SpringLayout.Constraints pCons = layout.getConstraints(parent);
        pCons.setConstraint(SpringLayout.SOUTH, y);
        pCons.setConstraint(SpringLayout.EAST, x);
    }

    private static Component cell(Container parent, int row, int col, int cols) {
        return parent.getComponent(row * cols + col);
    }
}
