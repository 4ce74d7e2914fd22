/*
 * Types /redout lines at the console or as a player, then checks the printed replies, the config
 * on disk and what the server does over later ticks. run returns only the output of one line, and
 * ticks only the output of those ticks, so each assertion sees just its own step. Timed checks
 * count twenty ticks per second. Clock-based ones allow for a second boundary the countdown may
 * have crossed.
 */
package net.dorrimex.redOut;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.papermc.paper.command.brigadier.BasicCommand;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.Rotation;
import org.bukkit.World;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class RedOutCommandTest extends ServerTestBase {

    /**
     * Wraps the regex so it may match anywhere in the text, with (?s) letting . span line breaks;
     * the failure message is only built when the match fails.
     */
    private static void assertMatches(String regex, String text) {
        assertTrue(text.matches("(?s).*" + regex + ".*"), () -> "no " + regex + " in:\n" + text);
    }

    @Test
    void listsSubcommandsAndRefusesUnknownOnes() throws Exception {
        start();
        assertTrue(run("redout").contains("Subcommands: reload, status, trackers, schedule."));
        assertTrue(run("redout nonsense").contains("Unknown subcommand: nonsense"));
    }

    @Test
    void reloadAppliesTheConfigOnDisk() throws Exception {
        // The tiny mspt maximum pins the tracked frame to its top rotation once frames update.
        start("trackers.mspt.max-value", 0.000001);
        ItemFrame frame = server.getWorlds().get(0).spawnItemFrame(0, 64, 0);
        frame.setItem(new ItemStack(Material.CLOCK));
        plugin.getFrameManager().registerFrame(frame, "mspt");
        String daily = inMinutes(120);
        // Written to disk after start, so nothing changes until the reload below.
        configure("trackers.daily restart.time", daily, "update-interval-ticks", 5,
                "daily-restart-commands", Map.of("1m", "say soon"));

        String printed = run("redout reload");
        assertTrue(printed.contains("Config reloaded."));
        assertTrue(printed.contains("Scheduled 1 daily command(s) before restart at " + daily));
        assertTrue(run("redout status").contains("Daily restart: " + daily));
        // Five ticks match the reloaded update interval, and the frame registered before the
        // reload must have turned by then.
        ticks(5);
        assertEquals(Rotation.COUNTER_CLOCKWISE_45, frame.getRotation());
    }

    @Test
    void statusShowsBothShutdownsOrTheirAbsence() throws Exception {
        String daily = inMinutes(120);
        start("trackers.daily restart.time", daily);
        String printed = run("redout status");
        assertTrue(printed.contains("Next shutdown: no one-time scheduled"));
        // inMinutes drops the seconds, so the time left lies between 1h 59m and 2h 0m 0s,
        // depending on how far into the current minute the test runs.
        assertMatches("Daily restart: " + daily + " \\(in (1h 59m \\d+s|2h 0m 0s)\\)", printed);

        // 10m needs no --force because it is above the 8m minimum of the default config.
        run("redout schedule shutdown set 10m");
        run("redout schedule shutdown daily disable");
        printed = run("redout status");
        // A second may pass between setting the shutdown and reading the status, hence 9m 59s.
        assertMatches("Next shutdown: one-time \\(in (10m 0s|9m 59s)\\)", printed);
        assertTrue(printed.contains("Daily restart: disabled"));
    }

    @Test
    void trackersListShowsTaggedFrames() throws Exception {
        start();
        assertTrue(run("redout trackers list #all").contains("No tracked frames are currently loaded."));
        World world = server.getWorlds().get(0);
        plugin.getFrameManager().registerFrame(world.spawnItemFrame(1, 64, 2), "mspt");
        // Registered with capitals, yet the listing shows the id in lower case. The argument
        // 'DAILY restart' below is matched across its two words and regardless of case.
        plugin.getFrameManager().registerFrame(world.spawnItemFrame(3, 65, -4), "Daily Restart");

        String all = run("redout trackers list #all");
        assertTrue(all.contains("Tracker mspt (1 frame(s)):\n  world @ 1, 64, 2"));
        assertTrue(all.contains("Tracker daily restart (1 frame(s)):\n  world @ 3, 65, -4"));
        String one = run("redout trackers list DAILY restart");
        assertTrue(one.contains("Tracker daily restart"));
        assertFalse(one.contains("mspt"));
        assertTrue(run("redout trackers list tps").contains("No loaded frames found for tracker: tps"));
    }

    @Test
    void setShutdownRunsItsCommandsThenStopsTheServer() throws Exception {
        start();
        server.addPlayer("Alex");
        server.addPlayer("Steve");
        // 2m is under the 8m minimum and is refused, while --force bypasses the minimum. The
        // 5-minute command of a 90 s shutdown is then reported as already past rather than run.
        assertTrue(run("redout schedule shutdown set 2m").contains("Shutdown must be at least 8m 0s away."));
        String printed = run("redout schedule shutdown set 90s --force");
        assertTrue(printed.contains("Shutdown scheduled in 1m 30s."));
        assertTrue(printed.contains("'say The server shuts down in 5 minutes.' is already past"));

        // Timing from the 90 s set: the 1-minute notice is due at 30 s, tick 600, so 599 ticks
        // show nothing and the next one runs it. The kicks come at tick 1600, which is 80 s. The
        // stop comes at tick 1800, which is 90 s, ten seconds after the kicks.
        assertFalse(ticks(30 * 20 - 1).contains("shuts down"));
        assertTrue(ticks(1).contains("Console ran: /say The server shuts down in 1 minute."));
        assertFalse(ticks(50 * 20 - 1).contains("kick"));
        printed = ticks(1);
        assertTrue(printed.contains("Console ran: /kick Alex The server is shutting down."));
        assertTrue(printed.contains("Console ran: /kick Steve The server is shutting down."));
        // The kicks leave the server running; it stops only when the full 90 s are up.
        assertTrue(server.isRunning());
        assertTrue(ticks(10 * 20).contains("RedOut disabled."));
        assertFalse(server.isRunning());
    }

    @Test
    void unsetCancelsTheShutdownAndItsCommands() throws Exception {
        start();
        run("redout schedule shutdown set 90s --force");
        assertTrue(run("redout schedule shutdown unset").contains("One-time shutdown cancelled."));
        // 100 s outlasts the cancelled 90 s shutdown, so neither its notices nor a stop may
        // appear.
        assertFalse(ticks(100 * 20).contains("shuts down"));
        assertTrue(server.isRunning());
        assertTrue(run("redout schedule shutdown unset").contains("No one-time shutdown is currently scheduled."));
    }

    @Test
    void shutdownStatusShowsTheSoonerShutdown() throws Exception {
        String daily = inMinutes(120);
        start("trackers.daily restart.time", daily);
        String printed = run("redout schedule shutdown status");
        assertTrue(printed.contains("No one-time shutdown scheduled."));
        assertMatches("Daily restart at: " + daily + " \\((1h 59m \\d+s|2h 0m 0s) from now\\)", printed);

        run("redout schedule shutdown set 10m");
        printed = run("redout schedule shutdown status");
        assertMatches("One-time shutdown in (10m 0s|9m 59s) \\(at \\d\\d:\\d\\d:\\d\\d\\)", printed);
        // Once the one-time shutdown is sooner, the daily line's countdown shows those 10 minutes
        // instead of the two hours to the daily time.
        assertMatches("Daily restart at: " + daily + " \\((10m 0s|9m 59s) from now\\)", printed);
    }

    @Test
    void dailySavesTheTimeOrRefusesABadOne() throws Exception {
        start();
        // 25:00 is not a clock time. A valid time reschedules the two daily commands, which come
        // from the bundled default, and writes the time back to config.yml.
        assertTrue(run("redout schedule shutdown daily 25:00").contains("Invalid time format."));
        String daily = inMinutes(120);
        String printed = run("redout schedule shutdown daily " + daily);
        assertTrue(printed.contains("Scheduled 2 daily command(s) before restart at " + daily));
        assertTrue(Files.readString(configFile()).contains("time: " + daily));
        assertTrue(run("redout status").contains("Daily restart: " + daily));

        run("redout schedule shutdown daily disable");
        // Disabling is saved as the lower-case word 'disabled'.
        assertTrue(Files.readString(configFile()).contains("time: disabled"));
        assertTrue(run("redout status").contains("Daily restart: disabled"));
    }

    @Test
    void suggestsAtEachDepth() throws Exception {
        start();
        // The label lookup ignores case. suggest receives server::getConsoleSender as its
        // CommandSourceStack, whose only method returns the console.
        BasicCommand redout = server.getCommands().get("redout");
        // Each key is the words typed so far, and an empty last word means a new word has been
        // started; an empty key asks for the first word. Tracker ids follow #all in registration
        // order, and a complete daily line offers nothing more.
        Map<List<String>, List<String>> expected = Map.of(
                List.of(), List.of("reload", "status", "trackers", "schedule"),
                List.of("schedule", ""), List.of("shutdown"),
                List.of("trackers", ""), List.of("list"),
                List.of("schedule", "shutdown", ""), List.of("set", "unset", "status", "daily"),
                List.of("trackers", "list", ""), List.of("#all", "mspt", "daily restart"),
                List.of("schedule", "shutdown", "set", ""), List.of("10m", "30m", "1h", "2h", "23:00"),
                List.of("schedule", "shutdown", "daily", ""), List.of("03:00", "04:00", "05:00", "disable"),
                List.of("schedule", "shutdown", "set", "10m", ""), List.of("--force"),
                List.of("schedule", "shutdown", "daily", "03:00", ""), List.of());
        expected.forEach((args, suggestions) -> assertEquals(suggestions,
                List.copyOf(redout.suggest(server::getConsoleSender, args.toArray(String[]::new))), args::toString));
    }

    @Test
    void playersNeedEachSubcommandsPermission() throws Exception {
        start();
        // The player holds only redout.status.
        Player player = server.addPlayer("Alex", "redout.status");
        for (String line : List.of("redout reload", "redout trackers list #all", "redout schedule shutdown set 10m")) {
            server.execute(player, line);
            // Removing each message leaves the next refusal at index 0.
            assertEquals("[RedOut] You don't have permission.", player.getMessages().remove(0), line);
        }
        // The refused set must not have scheduled anything.
        assertFalse(plugin.getShutdownScheduler().isScheduled());
        server.execute(player, "redout status");
        assertTrue(player.getMessages().get(0).startsWith("[RedOut] Next shutdown:"));
    }

    @Test
    void refusedOrReplacedScheduleLeavesOneShutdown() throws Exception {
        start();
        run("redout schedule shutdown set 90s --force");
        // The refused 2m leaves the forced 90 s shutdown in place.
        assertTrue(run("redout schedule shutdown set 2m").contains("at least 8m 0s"));
        assertTrue(plugin.getShutdownScheduler().isScheduled());
        run("redout schedule shutdown set 60s --force");
        // The replaced 90 s shutdown would have given its 1-minute notice at 30 s. Its absence
        // shows that its commands were dropped, and the server then stops at the 60 s mark.
        assertFalse(ticks(30 * 20).contains("shuts down in 1 minute"));
        ticks(30 * 20);
        assertFalse(server.isRunning());
    }
}
