package br.com.sylabex.components;

import javax.swing.Timer;

import br.com.sylabex.javaformsapplication.zipform.MainPanel;

/**
 * Saves the open transaction every few minutes (the user's auto-save interval) while it runs.
 */
public class TimerAutoSave {

    private static final int MINUTE = 60 * 1000;

    private final MainPanel _mainPanel;
    private final Timer _timer;

    public TimerAutoSave(MainPanel mainPanel) {
        _mainPanel = mainPanel;
        // The one-minute delay is replaced by the user's interval in resetTimerInterval, which
        // startTimer calls before starting.
        _timer = new Timer(MINUTE, e -> tick());
        _timer.setRepeats(true);
    }

    // the interval is read again on every tick, so a change in the user's settings takes effect
    private void tick() {
        // An interval of zero or less turns auto-save off, even while the timer runs.
        int minutes = _mainPanel.getTimeIntervalAutoSave();
        if (minutes <= 0) {
            stopTimer();
            return;
        }
        // The new delay counts from this tick on; this tick's save still happens.
        _timer.setDelay(minutes * MINUTE);
        _mainPanel.autoSave();
    }

    public void startTimer() {
        // Resetting first makes the first save come a full interval after the start.
        resetTimerInterval();
        if (_mainPanel.getTimeIntervalAutoSave() > 0 && !_timer.isRunning())
            _timer.start();
    }

    /** Takes the user's current interval; a running timer starts counting again from now. */
    public void resetTimerInterval() {
        int minutes = _mainPanel.getTimeIntervalAutoSave();
        if (minutes <= 0) {
            stopTimer();
            return;
        }
        // The initial delay applies to start and restart, the delay to every following tick; both
        // must change.
        _timer.setInitialDelay(minutes * MINUTE);
        _timer.setDelay(minutes * MINUTE);
        if (_timer.isRunning())
            _timer.restart();
    }

    public void stopTimer() {
        _timer.stop();
    }

    public boolean isRunning() {
        return _timer.isRunning();
    }
}
