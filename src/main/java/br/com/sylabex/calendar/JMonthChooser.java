/*
 * Offers the twelve locale month names in a combo box, optionally flanked by step buttons, and
 * reports picks as "month" property changes. The combo and both buttons go through changeMonth,
 * which fires; setMonth only updates the display. It sets the _updating flag so the combo's own
 * action event fired by setSelectedIndex is ignored.
 */
package br.com.sylabex.calendar;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormatSymbols;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * A list of the months. Picking one fires "month" (0 = January). With the spinner buttons,
 * stepping back from January fires -1 and on from December fires 12: the calendar then changes the year.
 */
public class JMonthChooser extends JPanel implements ActionListener {
    private static final long serialVersionUID = 1L;

    private final JComboBox<String> _comboMonth = new JComboBox<String>();
    private int _intMonth;
    /**
     * setSelectedIndex makes the combo call actionPerformed; without this flag, a setMonth from
     * outside would re-enter changeMonth and fire a "month" event nobody asked for.
     */
    private boolean _updating = false;

    public JMonthChooser(Locale locale, boolean spinner) {
        String[] names = new DateFormatSymbols(locale).getMonths();
        for (int i = 0; i < 12; i++) {
            _comboMonth.addItem(names[i]);
        }
        _comboMonth.addActionListener(this);
        setLayout(new BorderLayout());
        add(_comboMonth, BorderLayout.CENTER);
        if (spinner) {
            add(stepButton("<", -1), BorderLayout.WEST);
            add(stepButton(">", 1), BorderLayout.EAST);
        }
    }

    private JButton stepButton(String text, final int step) {
        JButton b = new JButton(text);
        b.setMargin(new Insets(0, 2, 0, 2));
        b.setFocusable(false);
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Steps from the month last shown: from January (0) "<" yields -1, from December
                // (11) ">" yields 12.
                changeMonth(_intMonth + step);
            }
        });
        return b;
    }

    /** Shows the month; fires nothing. */
    public void setMonth(int month) {
        _updating = true;
        _intMonth = month;
        _comboMonth.setSelectedIndex(month);
        _updating = false;
    }

    public void actionPerformed(ActionEvent e) {
        // The combo reports index -1 when nothing is selected, which is not a month.
        if (! _updating && _comboMonth.getSelectedIndex() >= 0) {
            changeMonth(_comboMonth.getSelectedIndex());
        }
    }

    private void changeMonth(int month) {
        int oldMonth = _intMonth;
        // Values outside 0..11 are fired but not shown, so the combo keeps the old month until a
        // listener calls setMonth with the real new month.
        if (month >= 0 && month <= 11) {
            setMonth(month);
        }
        firePropertyChange("month", oldMonth, month);
    }
}
