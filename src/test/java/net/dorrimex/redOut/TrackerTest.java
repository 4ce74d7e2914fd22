/*
 * Checks the daily restart tracker's step value against one-time and daily shutdowns, and how
 * TrackerRegistry resolves ids and keeps their order.
 */
package net.dorrimex.redOut;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;
import java.util.logging.Logger;

import net.dorrimex.redOut.tracker.MetricTracker;
import net.dorrimex.redOut.tracker.TrackerRegistry;
import net.dorrimex.redOut.tracker.impl.DailyRestartTracker;
import net.dorrimex.redOut.tracker.impl.MsptTracker;

import org.junit.jupiter.api.Test;

class TrackerTest extends ServerTestBase {

    @Test
    void dailyRestartStepsFollowTheSoonerShutdown() throws Exception {
        // A 3600-second interval makes each step one hour, and the daily time is 150 minutes away.
        start("signal-interval-seconds", 3600, "trackers.daily restart.time", inMinutes(150));
        // The lookup ignores case.
        MetricTracker tracker = plugin.getTrackerRegistry().get("Daily Restart");
        assertEquals(6.0, tracker.getValue()); // daily: 2 whole intervals away

        run("redout schedule shutdown set 90s --force");
        assertEquals(8.0, tracker.getValue()); // one-time: under one interval away
        run("redout schedule shutdown set 5h --force");
        assertEquals(6.0, tracker.getValue()); // the daily restart is sooner again

        run("redout schedule shutdown unset");
        run("redout schedule shutdown daily disable");
        assertEquals(0.0, tracker.getValue()); // nothing armed
    }

    @Test
    void registryIgnoresCaseAndKeepsAReplacedTrackersPlace() {
        // A logger without parent handlers, so the registry's messages print nowhere.
        Logger quiet = Logger.getAnonymousLogger();
        quiet.setUseParentHandlers(false);
        TrackerRegistry registry = new TrackerRegistry(quiet);
        registry.register(new MsptTracker(50));
        registry.register(new DailyRestartTracker(null, null, null));
        // A different object whose id differs from 'mspt' only in case. It must replace the first
        // tracker in its first place rather than be added at the end.
        MsptTracker replacement = new MsptTracker(20) {
            @Override public String getId() { return "MSPT"; }
        };
        registry.register(replacement);

        assertSame(replacement, registry.get("Mspt"));
        assertEquals(List.of("MSPT", "daily restart"), registry.getAll().stream().map(MetricTracker::getId).toList());
    }
}
