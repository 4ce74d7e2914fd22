/*
 * Checks the plugin's startup and stop, and runs the daily restart commands against real clock
 * time. The daily time is set a few minutes ahead, and the server is ticked past each command's
 * offset.
 */
package net.dorrimex.redOut;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;

import net.dorrimex.redOut.tracker.MetricTracker;

import org.junit.jupiter.api.Test;

class RedOutTest extends ServerTestBase {

    @Test
    void startsWithDefaultConfigAndStopDisables() throws Exception {
        start();
        // On first start, the config written to disk matches the bundled config.yml text exactly.
        assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes()), Files.readString(configFile()));
        assertTrue(console.toString().contains("RedOut enabled. Trackers: 2"));
        assertEquals(List.of("mspt", "daily restart"),
                plugin.getTrackerRegistry().getAll().stream().map(MetricTracker::getId).toList());
        assertNotNull(server.getCommands().get("redout"));

        String printed = run("stop");
        assertTrue(printed.contains("RedOut disabled."));
        assertFalse(server.isRunning());
    }

    @Test
    void dailyCommandsRunAtTheirOffsetAndAreArmedAgain() throws Exception {
        String daily = inMinutes(3);
        start("trackers.daily restart.time", daily, "daily-restart-commands", Map.of("1m", "say one minute left"));
        // Seconds until one minute before the daily time. floorMod keeps the result within a day
        // when the daily time lies past midnight, so -86310 becomes 90. Because inMinutes drops
        // seconds, this comes to about one to two minutes.
        long fireIn = Math.floorMod(ChronoUnit.SECONDS.between(LocalTime.now(), LocalTime.parse(daily).minusSeconds(60)), 86400);

        // The window from two seconds before to one second after the expected moment absorbs the
        // dropped seconds and timing slack.
        assertFalse(ticks((fireIn - 2) * 20).contains("say one minute left"));
        assertTrue(ticks(3 * 20).contains("Console ran: /say one minute left"));
        // Seventy more seconds carry past the restart time itself. The command must not run again,
        // and it is scheduled afresh.
        String rest = ticks(70 * 20);
        assertFalse(rest.contains("say one minute left"));
        assertTrue(rest.contains("Scheduled 1 daily command(s) before restart at " + daily));
    }

    @Test
    void disabledDailyRestartQueuesNothing() throws Exception {
        start("trackers.daily restart.time", "disabled", "daily-restart-commands", Map.of("1m", "say soon"));
        assertTrue(console.toString().contains("RedOut enabled. Trackers: 2"));
        // A disabled daily restart schedules none of its commands at start.
        assertFalse(console.toString().contains("Scheduled"));
        assertTrue(run("redout status").contains("Daily restart: disabled"));

        String daily = inMinutes(3);
        assertTrue(run("redout schedule shutdown daily " + daily).contains("Scheduled 1 daily command(s)"));
        run("redout schedule shutdown daily disable");
        // After disabling, reload must not queue the commands again, and four minutes pass the
        // 3-minute time without 'say soon' running.
        assertFalse(run("redout reload").contains("Scheduled"));
        assertFalse(ticks(4 * 60 * 20).contains("say soon"));
    }
}
