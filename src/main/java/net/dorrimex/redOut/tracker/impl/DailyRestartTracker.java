package net.dorrimex.redOut.tracker.impl;

import java.time.Instant;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

import net.dorrimex.redOut.RedOut;
import net.dorrimex.redOut.scheduler.ShutdownScheduler;
import net.dorrimex.redOut.tracker.MetricTracker;

/**
 * Turns the time left until the next shutdown into a 0–8 step value that rises as the shutdown
 * approaches.
 */
public class DailyRestartTracker implements MetricTracker {

    private static final DateTimeFormatter TIME_FMT = DateTimeFormatter.ofPattern("HH:mm");

    private LocalTime restartTime;
    private final ShutdownScheduler shutdownScheduler;
    private final RedOut plugin;

    public DailyRestartTracker(LocalTime restartTime,
                               ShutdownScheduler shutdownScheduler,
                               RedOut plugin) {
        this.restartTime      = restartTime;
        this.shutdownScheduler = shutdownScheduler;
        this.plugin           = plugin;
    }

    public void setRestartTime(LocalTime restartTime) { this.restartTime = restartTime; }
    public LocalTime getRestartTime()                 { return restartTime; }

    /** Returns true if the daily restart is enabled in the config. */
    public boolean isDailyEnabled() {
        return plugin.getPluginConfig().isDailyRestartEnabled();
    }

    /**
     * This id contains a space, so lookups must use the exact text, apart from letter case.
     */
    @Override public String getId()          { return "daily restart"; }
    @Override public String getDisplayName() { return "Next Shutdown Countdown"; }

    // Range is 0–8 discrete steps.
    @Override public double getMinValue() { return 0.0; }
    @Override public double getMaxValue() { return 8.0; }

    /**
     * Returns a step count (0–8) that rises by one for each signal interval
     * the next shutdown draws nearer.
     * Both the daily-restart countdown and the one-time shutdown countdown are
     * considered — whichever fires sooner drives the step value.
     */
    @Override
    public double getValue() {
        final long intervalSeconds = plugin.getPluginConfig().getSignalIntervalSeconds();
        long secondsUntil = Long.MAX_VALUE;

        // Daily restart candidate
        if (plugin.getPluginConfig().isDailyRestartEnabled() && restartTime != null) {
            LocalTime now = LocalTime.now();
            long dailySeconds = ChronoUnit.SECONDS.between(now, restartTime);
            // A restart time that has already passed today counts toward tomorrow's occurrence.
            if (dailySeconds <= 0) dailySeconds += 86400L;
            secondsUntil = dailySeconds;
        }

        // One-time shutdown candidate — takes priority if sooner
        if (shutdownScheduler.isScheduled()) {
            Instant target = shutdownScheduler.getScheduledInstant();
            if (target != null) {
                long onetimeSecs = target.getEpochSecond() - Instant.now().getEpochSecond();
                // A one-time shutdown that is due or past is ignored, so the daily time can still
                // drive the value.
                if (onetimeSecs > 0 && onetimeSecs < secondsUntil) {
                    secondsUntil = onetimeSecs;
                }
            }
        }

        // With neither candidate armed, the value is 0, the same as a shutdown that is far off.
        if (secondsUntil == Long.MAX_VALUE) return 0.0; // nothing armed
        // Integer division floors the result. With a 60s interval and 250s left, stepsAway is 4
        // and the value is 4. Once eight or more intervals remain, the value is 0.
        long stepsAway = secondsUntil / intervalSeconds;
        return Math.max(0.0, 8.0 - stepsAway);
    }

}
