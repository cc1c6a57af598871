package br.com.sylabex.components;

import javax.swing.BoundedRangeModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import br.com.sylabex.javaformsapplication.zipform.MainPanel;

/**
 * Follows the form view's vertical scroll bar and tells the main panel which page is in view.
 */
public class JScrollPaneChangeListener implements ChangeListener {

    public MainPanel _mainPanel;

    public void stateChanged(ChangeEvent e) {
        // Does nothing until _mainPanel is set; it passes on the scroll bar's value.
        if (_mainPanel != null && e.getSource() instanceof BoundedRangeModel)
            _mainPanel.updateCurrentPage(((BoundedRangeModel) e.getSource()).getValue());
    }
}
