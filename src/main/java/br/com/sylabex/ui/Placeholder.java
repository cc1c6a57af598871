package br.com.sylabex.ui;

import java.awt.CardLayout;
import java.awt.Component;

import javax.swing.JPanel;

/**
 * Holds a component that can be hidden without the layout around it moving: hidden, its place stays empty.
 */
public class Placeholder extends JPanel {

    private static final long serialVersionUID = 1L;
    private static final String SHOWN = "shown";
    private static final String EMPTY = "empty";

    private final CardLayout _layout = new CardLayout();

    public Placeholder(Component content) {
        setLayout(_layout);
        setOpaque(false);
        add(content, SHOWN);
        JPanel empty = new JPanel();
        empty.setOpaque(false);
        add(empty, EMPTY);
        _layout.show(this, SHOWN);
    }

    public void showComponent() {
        _layout.show(this, SHOWN);
    }

    public void hideComponent() {
        _layout.show(this, EMPTY);
    }
}
