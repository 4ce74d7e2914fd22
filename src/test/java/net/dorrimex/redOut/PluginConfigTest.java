/*
 * Starts with bad values in config.yml and checks what PluginConfig keeps, corrects and logs; it
 * then rewrites the file and calls reload on the same object.
 */
package net.dorrimex.redOut;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalTime;
import java.util.List;
import java.util.Map;

import net.dorrimex.redOut.config.PluginConfig;
import net.dorrimex.redOut.scheduler.PreShutdownCommand;

import org.junit.jupiter.api.Test;

class PluginConfigTest extends ServerTestBase {

    @Test
    void readsAndCorrectsItsValues() throws Exception {
        // An interval of 0 is raised to 1, and '3:00pm' falls back to 03:00 with a warning. The
        // key 'bad' is logged and dropped, and the blank '1m' command is left out. The rest come
        // back with the longest offset first.
        start("signal-interval-seconds", 0, "trackers.daily restart.time", "3:00pm",
                "shutdown-commands", Map.of("30s", "say a", "bad", "say b", "5m", "say c", "1m", " "));
        PluginConfig config = plugin.getPluginConfig();
        assertEquals(1, config.getSignalIntervalSeconds());
        assertTrue(config.isDailyRestartEnabled());
        assertEquals(LocalTime.of(3, 0), config.getDailyRestartTime());
        assertTrue(console.toString().contains("Invalid restart time '3:00pm', defaulting to 03:00"));
        assertEquals(List.of(new PreShutdownCommand(300, "say c"), new PreShutdownCommand(30, "say a")),
                config.getShutdownCommands());
        assertTrue(console.toString().contains("Invalid key 'bad' in shutdown-commands"));
        assertEquals(300, config.getMinShutdownSeconds());

        configure("signal-interval-seconds", 60, "trackers.daily restart.time", "DISABLED");
        config.reload();
        assertFalse(config.isDailyRestartEnabled());
        // The shutdown commands stay on disk, so their largest offset is still 300. 480 is eight
        // times the new 60-second interval, and the minimum takes the larger figure here, just as
        // it took 300 over 8 before.
        assertEquals(480, config.getMinShutdownSeconds());
    }
}
