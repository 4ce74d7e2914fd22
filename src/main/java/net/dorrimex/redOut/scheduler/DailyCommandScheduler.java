/*
 * Queues console commands to fire at fixed offsets before a configured daily restart time, using
 * the Bukkit scheduler in ticks (20 per second). schedule() clears prior tasks and queues one
 * delayed task per configured command. It then queues itself to run again two seconds after the
 * restart time, so the same set is re-armed each day. cancel() drops the pending command tasks and
 * the reset task.
 */
package net.dorrimex.redOut.scheduler;

import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import net.dorrimex.redOut.RedOut;
import net.dorrimex.redOut.util.TimeParser;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class DailyCommandScheduler {

    private final RedOut plugin;
    private final Logger log;

    private final List<BukkitTask> commandTasks = new ArrayList<>();
    private BukkitTask resetTask;

    public DailyCommandScheduler(RedOut plugin) {
        this.plugin = plugin;
        this.log    = plugin.getLogger();
    }

    public void schedule() {
        // Cancelling first stops repeated calls, including the self-rescheduling reset task, from
        // stacking duplicate tasks.
        cancel();
        // While the daily restart is disabled nothing is queued.
        if (!plugin.getPluginConfig().isDailyRestartEnabled()) return;

        LocalTime    restartTime = plugin.getPluginConfig().getDailyRestartTime();
        List<PreShutdownCommand> commands = plugin.getPluginConfig().getDailyRestartCommands();
        LocalTime    now         = LocalTime.now();

        for (PreShutdownCommand cmd : commands) {
            long secondsUntilFire = secondsUntilFireTime(now, restartTime, cmd.secondsBefore());
            if (secondsUntilFire <= 0) continue;

            BukkitTask t = Bukkit.getScheduler().runTaskLater(plugin,
                    () -> runCommand(cmd.command()), secondsUntilFire * 20L);
            commandTasks.add(t);
            log.fine("[DailyCommandScheduler] Queued command in "
                    + TimeParser.format(secondsUntilFire) + ": " + cmd.command());
        }

        // Example: with now 03:00 and restart 04:00 this gives 3600, plus the 2 s margin, so the
        // reset fires at 04:00:02; that run sees -2, which wraps to the next day.
        long secondsUntilReset = ChronoUnit.SECONDS.between(now, restartTime);
        if (secondsUntilReset <= 0) secondsUntilReset += 86400L;
        secondsUntilReset += 2L;

        resetTask = Bukkit.getScheduler().runTaskLater(plugin, this::schedule, secondsUntilReset * 20L);

        if (!commands.isEmpty()) {
            log.info("[DailyCommandScheduler] Scheduled " + commands.size()
                    + " daily command(s) before restart at " + restartTime + ".");
        }
    }

    public void cancel() {
        for (BukkitTask t : commandTasks) t.cancel();
        commandTasks.clear();
        if (resetTask != null) { resetTask.cancel(); resetTask = null; }
    }

    /**
     * Returns the seconds from now until secondsBefore ahead of restartTime, wrapping past
     * midnight to a value in 1..86400. Example: now 03:00, restart 04:00 and 300 s before give a
     * fire time of 03:55 and 3300 s.
     */
    private static long secondsUntilFireTime(LocalTime now, LocalTime restartTime, long secondsBefore) {
        LocalTime fireTime = restartTime.minusSeconds(secondsBefore);
        long secs = ChronoUnit.SECONDS.between(now, fireTime);
        if (secs <= 0L) secs += 86400L;
        return secs;
    }

    /**
     * Runs as console; a %player% template dispatches once per online player with the name
     * substituted, so it runs nothing when nobody is online.
     */
    private void runCommand(String template) {
        if (template.contains("%player%")) {
            for (Player p : Bukkit.getOnlinePlayers()) {
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
                        template.replace("%player%", p.getName()));
            }
        } else {
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), template);
        }
    }
}
