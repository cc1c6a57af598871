/*
 * Wraps a JSpinner of years from 1 to 9999, starting at 2000, and turns user changes into "year"
 * property changes. setYear updates the spinner under the _updating flag, so stateChanged ignores
 * the change it causes and nothing fires.
 */
package br.com.sylabex.calendar;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A spinner of the year. Changing it fires "year".
 */
public class JYearChooser extends JPanel implements ChangeListener {
    private static final long serialVersionUID = 1L;

    private final SpinnerNumberModel _model = new SpinnerNumberModel(2000, 1, 9999, 1);
    private int _intYear = 2000;
    /**
     * The model's setValue notifies stateChanged at once, so this flag must be true for the whole
     * of setYear.
     */
    private boolean _updating = false;

    public JYearChooser() {
        JSpinner spinner = new JSpinner(_model);
        // The "0000" pattern pads to four digits and has no grouping separator, so 987 shows as
        // 0987 and 2024 not as 2,024.
        spinner.setEditor(new JSpinner.NumberEditor(spinner, "0000"));
        _model.addChangeListener(this);
        setLayout(new BorderLayout());
        add(spinner, BorderLayout.CENTER);
    }

    /** Shows the year; fires nothing. */
    public void setYear(int year) {
        _updating = true;
        _intYear = year;
        _model.setValue(Integer.valueOf(year));
        _updating = false;
    }

    public void stateChanged(ChangeEvent e) {
        if (! _updating) {
            int oldYear = _intYear;
            _intYear = ((Integer) _model.getValue()).intValue();
            firePropertyChange("year", oldYear, _intYear);
        }
    }
}
