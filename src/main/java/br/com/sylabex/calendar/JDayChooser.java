/*
 * Lays out one month as a grid of 42 reusable day buttons, six weeks of seven, with an optional
 * column of week-of-year numbers, and reports clicks as a "day" property change. showMonth copies
 * the given calendar, works out which grid slot the 1st falls in for the locale's first day of
 * week, then relabels, hides and highlights the buttons. layoutDays rebuilds the grid whenever the
 * week column is toggled, always reusing the same buttons and labels. _intDay holds the picked
 * day; showMonth, getDay and actionPerformed all read or write it.
 */
package br.com.sylabex.calendar;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The days of one month as buttons, a week a row. A click on a day fires "day" (old value, new day).
 * With "always fire" set, the old value is 0, so that every click fires, even on the day already picked.
 */
public class JDayChooser extends JPanel implements ActionListener {
    private static final long serialVersionUID = 1L;

    private static final Color SELECTED = new Color(160, 160, 255);

    private final String[] _weekDayNames;
    /**
     * 42 slots is six full rows: a 31-day month whose 1st lands in the last column needs 6 + 31 =
     * 37 slots, which takes six rows.
     */
    private final JButton[] _dayButtons = new JButton[42];
    private final JLabel[] _weekLabels = new JLabel[6];
    private Calendar _month;
    private int _intDay = 1;
    private boolean _alwaysFireDayProperty = false;
    private boolean _weekOfYearVisible = true;

    public JDayChooser(Locale locale) {
        _month = Calendar.getInstance(locale);
        String[] names = new DateFormatSymbols(locale).getShortWeekdays();
        _weekDayNames = new String[7];
        for (int i = 0; i < 7; i++) {
            // Rotates the names so column 0 is the locale's first day of week; getShortWeekdays is
            // indexed 1 to 7 from Calendar.SUNDAY. With Monday (2) first, i = 0 gives (2 - 1 + 0)
            // % 7 + 1 = 2, Monday, and i = 6 gives (1 + 6) % 7 + 1 = 1, Sunday.
            _weekDayNames[i] = names[(_month.getFirstDayOfWeek() - 1 + i) % 7 + 1];
        }
        for (int i = 0; i < _dayButtons.length; i++) {
            JButton b = new JButton();
            b.setMargin(new Insets(1, 1, 1, 1));
            b.setFocusable(false);
            b.addActionListener(this);
            _dayButtons[i] = b;
        }
        for (int i = 0; i < _weekLabels.length; i++) {
            _weekLabels[i] = new JLabel("", SwingConstants.CENTER);
            _weekLabels[i].setForeground(Color.GRAY);
        }
        layoutDays();
        showMonth(_month);
    }

    public void setAlwaysFireDayProperty(boolean always) {
        _alwaysFireDayProperty = always;
    }

    public void setWeekOfYearVisible(boolean visible) {
        _weekOfYearVisible = visible;
        layoutDays();
    }

    public int getDay() {
        return _intDay;
    }

    /** Shows the month of the calendar with its day picked; fires nothing. */
    void showMonth(Calendar calendar) {
        _month = (Calendar) calendar.clone();
        _intDay = calendar.get(Calendar.DAY_OF_MONTH);
        Calendar c = (Calendar) _month.clone();
        c.set(Calendar.DAY_OF_MONTH, 1);
        // Counts the blank slots before day 1; adding 7 keeps the result from going negative. With
        // Sunday (1) as first day and the 1st on a Wednesday (4), offset = (4 - 1 + 7) % 7 = 3, so
        // button 3 shows "1".
        int offset = (c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7;
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < _dayButtons.length; i++) {
            int day = i - offset + 1;
            JButton b = _dayButtons[i];
            boolean inMonth = day >= 1 && day <= days;
            b.setText(inMonth ? String.valueOf(day) : "");
            b.setVisible(inMonth);
            // Since _intDay lies within the month, only the in-month button whose number matches
            // is highlighted; null gives every other button back its default background.
            b.setBackground(day == _intDay ? SELECTED : null);
        }
        for (int w = 0; w < _weekLabels.length; w++) {
            // Each row's first day is clamped into 1..days so WEEK_OF_YEAR is read from a real day
            // of this month; row 0 usually starts before the 1st (w * 7 - offset + 1 is 0 or less)
            // and is read at day 1.
            c.set(Calendar.DAY_OF_MONTH, Math.max(1, Math.min(days, w * 7 - offset + 1)));
            // Rows that start after the last day stay blank; for a 30-day month with offset 0, row
            // 5 would start at day 36.
            _weekLabels[w].setText(w * 7 - offset + 1 <= days ? String.valueOf(c.get(Calendar.WEEK_OF_YEAR)) : "");
        }
    }

    private void layoutDays() {
        // Clearing and re-adding the same buttons and labels keeps their listeners and texts when
        // the week column is switched on or off.
        removeAll();
        int columns = _weekOfYearVisible ? 8 : 7;
        // Seven rows: the weekday header plus six weeks; the eighth column only exists when week
        // numbers are shown.
        setLayout(new GridLayout(7, columns));
        if (_weekOfYearVisible) {
            // Empty corner cell above the week-number column, so the weekday names stay lined up
            // with the day columns.
            add(new JLabel());
        }
        for (String name : _weekDayNames) {
            add(new JLabel(name, SwingConstants.CENTER));
        }
        for (int w = 0; w < 6; w++) {
            if (_weekOfYearVisible) {
                add(_weekLabels[w]);
            }
            for (int d = 0; d < 7; d++) {
                add(_dayButtons[w * 7 + d]);
            }
        }
        revalidate();
    }

    public void actionPerformed(ActionEvent e) {
        // Only in-month buttons are visible, and showMonth gave each of them a number as text, so
        // the click's day is parsed straight back from that text.
        int day = Integer.parseInt(((JButton) e.getSource()).getText());
        int oldDay = _intDay;
        for (JButton b : _dayButtons) {
            b.setBackground(b == e.getSource() ? SELECTED : null);
        }
        _intDay = day;
        // firePropertyChange sends nothing when old and new values are equal; 0 is never a day, so
        // with always fire set, clicking the day already picked still reaches the listeners.
        firePropertyChange("day", _alwaysFireDayProperty ? 0 : oldDay, day);
    }
}
