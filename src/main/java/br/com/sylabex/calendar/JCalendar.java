package br.com.sylabex.calendar;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Locale;

import javax.swing.JPanel;

/**
 * A month view to pick a date: month and year choosers above the days of the month.
 * Picking a day fires "day" on the day chooser, changing the month or year fires "month" or "year"
 * on their choosers; the calendar (getCalendar) already holds the new date when they fire.
 */
public class JCalendar extends JPanel implements PropertyChangeListener {
    private static final long serialVersionUID = 1L;

    private Calendar _calendar;
    private final JDayChooser _dayChooser;
    private final JMonthChooser _monthChooser;
    private final JYearChooser _yearChooser;

    /**
     * @param monthSpinner true to add buttons beside the month list that step to the previous/next month
     */
    public JCalendar(Locale locale, boolean monthSpinner) {
        _calendar = Calendar.getInstance(locale);
        _dayChooser = new JDayChooser(locale);
        _monthChooser = new JMonthChooser(locale, monthSpinner);
        _yearChooser = new JYearChooser();

        // registered first, so the calendar is up to date when the other listeners hear of a change
        _dayChooser.addPropertyChangeListener(this);
        _monthChooser.addPropertyChangeListener(this);
        _yearChooser.addPropertyChangeListener(this);

        JPanel top = new JPanel(new BorderLayout());
        top.add(_monthChooser, BorderLayout.WEST);
        top.add(_yearChooser, BorderLayout.EAST);
        setLayout(new BorderLayout());
        add(top, BorderLayout.NORTH);
        add(_dayChooser, BorderLayout.CENTER);
        updateChoosers();
    }

    public JDayChooser getDayChooser() {
        return _dayChooser;
    }

    public JMonthChooser getMonthChooser() {
        return _monthChooser;
    }

    public JYearChooser getYearChooser() {
        return _yearChooser;
    }

    public void setWeekOfYearVisible(boolean visible) {
        _dayChooser.setWeekOfYearVisible(visible);
    }

    /**
     * Returns a clone, so callers cannot change this panel's date without calling setCalendar.
     */
    public Calendar getCalendar() {
        return (Calendar) _calendar.clone();
    }

    public void setCalendar(Calendar calendar) {
        // Cloned so that later changes to the caller's calendar do not reach this panel.
        _calendar = (Calendar) calendar.clone();
        updateChoosers();
    }

    /**
     * The chooser setters fire nothing, so showing the date never comes back into propertyChange.
     */
    private void updateChoosers() {
        _yearChooser.setYear(_calendar.get(Calendar.YEAR));
        _monthChooser.setMonth(_calendar.get(Calendar.MONTH));
        _dayChooser.showMonth(_calendar);
    }

    public void propertyChange(PropertyChangeEvent evt) {
        String name = evt.getPropertyName();
        if (! "day".equals(name) && ! "month".equals(name) && ! "year".equals(name)) {
            return;
        }
        // All three choosers fire Integer values.
        int value = ((Integer) evt.getNewValue()).intValue();
        if (evt.getSource() == _dayChooser) {
            _calendar.set(Calendar.DAY_OF_MONTH, value);
            return;
        }
        if (evt.getSource() == _monthChooser) {
            if (value < 0 || value > 11) {
                // stepped past December or January
                _calendar.set(Calendar.DAY_OF_MONTH, 1);
                _calendar.add(Calendar.MONTH, value < 0 ? -1 : 1);
                _calendar.set(Calendar.DAY_OF_MONTH, Math.min(_dayChooser.getDay(),
                        _calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
                // These setters fire nothing, so this does not loop back into propertyChange.
                _yearChooser.setYear(_calendar.get(Calendar.YEAR));
                _monthChooser.setMonth(_calendar.get(Calendar.MONTH));
            } else {
                setMonthKeepingDay(_calendar.get(Calendar.YEAR), value);
            }
        } else if (evt.getSource() == _yearChooser) {
            setMonthKeepingDay(value, _calendar.get(Calendar.MONTH));
        }
        _dayChooser.showMonth(_calendar);
    }

    // moves to another month; a day past its end becomes its last day
    private void setMonthKeepingDay(int year, int month) {
        int day = _calendar.get(Calendar.DAY_OF_MONTH);
        // Without this, 31 March set to April would roll over to 1 May before the clamp below.
        _calendar.set(Calendar.DAY_OF_MONTH, 1);
        _calendar.set(Calendar.YEAR, year);
        _calendar.set(Calendar.MONTH, month);
        // E.g. 29 February 2024 moved to year 2023 gives 28 February.
        _calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, _calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
    }
}
