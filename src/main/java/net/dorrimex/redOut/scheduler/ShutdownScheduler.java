/*
 * Runs a one-time server shutdown after a given delay, preceded by configured console commands
 * that fire a set number of seconds before it. schedule() validates the delay and cancels any
 * earlier plan. It then queues the pre-commands and the shutdown as Bukkit tasks counted in ticks
 * (20 per second). scheduledAt holds the target instant: schedule() sets it and cancel() clears
 * it, and isScheduled(), getScheduledInstant() and getStatusLine() read it.
 */
package net.dorrimex.redOut.scheduler;

import java.time.Instant;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import net.dorrimex.redOut.RedOut;
import net.dorrimex.redOut.util.TimeParser;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class ShutdownScheduler {

    /** @deprecated use {@link RedOut#getPluginConfig()}.getMinShutdownSeconds() */
    @Deprecated
    public static final long MIN_SECONDS = 480L;

    private final RedOut plugin;
    private final Logger log;

    private BukkitTask shutdownTask;
    private final List<BukkitTask> preTasks = new ArrayList<>();
    private Instant scheduledAt;
    private long scheduledSeconds;

    public ShutdownScheduler(RedOut plugin) {
        this.plugin = plugin;
        this.log    = plugin.getLogger();
    }


    public void schedule(long secondsFromNow, boolean force) {
        long minSeconds = plugin.getPluginConfig().getMinShutdownSeconds();
        // The minimum check runs before cancel(), so a rejected request leaves any existing
        // schedule untouched; force skips the check.
        if (!force && secondsFromNow < minSeconds) {
            throw new IllegalArgumentException(
                    "Shutdown must be at least " + TimeParser.format(minSeconds)
                            + " away. Use --force to override.");
        }

        cancel();

        scheduledAt      = Instant.now().plusSeconds(secondsFromNow);
        scheduledSeconds = secondsFromNow;

        List<PreShutdownCommand> preCommands = plugin.getPluginConfig().getShutdownCommands();
        for (PreShutdownCommand psc : preCommands) {
            // Example: a 600 s shutdown with a command set 60 s before gives a 540 s delay, or
            // 10800 ticks; a command needing 600 s or more gets no positive delay and is skipped
            // with a warning.
            long taskDelay = secondsFromNow - psc.secondsBefore();
            if (taskDelay <= 0) {
                log.warning("[ShutdownScheduler] Pre-shutdown command '" + psc.command()
                        + "' is already past (needs " + psc.secondsBefore()
                        + "s before shutdown, only " + secondsFromNow + "s total). Skipping.");
                continue;
            }
            BukkitTask t = Bukkit.getScheduler().runTaskLater(plugin,
                    () -> runCommand(psc.command()), taskDelay * 20L);
            preTasks.add(t);
        }

        shutdownTask = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            log.info("[ShutdownScheduler] Scheduled shutdown time reached. Shutting down.");
            Bukkit.shutdown();
        }, secondsFromNow * 20L);

        log.info("[ShutdownScheduler] Shutdown scheduled in " + TimeParser.format(secondsFromNow) + ".");
    }

    /**
     * Clears the tasks and the stored instant together, so isScheduled() turns false and
     * getStatusLine() returns null afterwards.
     */
    public void cancel() {
        if (shutdownTask != null) { shutdownTask.cancel(); shutdownTask = null; }
        for (BukkitTask t : preTasks) t.cancel();
        preTasks.clear();
        scheduledAt      = null;
        scheduledSeconds = 0L;
    }

    public boolean isScheduled() { return scheduledAt != null; }

    public Instant getScheduledInstant() { return scheduledAt; }

    /**
     * Returns null when nothing is scheduled; the remaining seconds are clamped at 0 once the
     * target passes, and the clock time is shown in the system zone, truncated to whole seconds.
     */
    public String getStatusLine() {
        if (scheduledAt == null) return null;
        long secondsLeft = scheduledAt.getEpochSecond() - Instant.now().getEpochSecond();
        if (secondsLeft < 0) secondsLeft = 0;
        return "One-time shutdown in " + TimeParser.format(secondsLeft) + " (at "
                + scheduledAt.atZone(ZoneId.systemDefault()).toLocalTime().truncatedTo(ChronoUnit.SECONDS) + ")";
    }


    /**
     * Uses the same %player% expansion: one console dispatch per online player, none when nobody
     * is online, and each dispatch is logged at fine level.
     */
    private void runCommand(String template) {
        if (template.contains("%player%")) {
            for (Player p : Bukkit.getOnlinePlayers()) {
                String cmd = template.replace("%player%", p.getName());
                log.fine("[ShutdownScheduler] Dispatching: " + cmd);
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd);
            }
        } else {
            log.fine("[ShutdownScheduler] Dispatching: " + template);
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), template);
        }
    }
}
