// Stand-in for the Paper API (see README), written from RedOut's calls; not Paper's code.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

/** Runs tasks on the server's ticks: after their delay, then every period for timers. */
public class BukkitScheduler {

    private final List<BukkitTask> tasks = new ArrayList<>();
    private long tick;

    public BukkitTask runTask(Plugin plugin, Runnable task) { return add(task, 0, 0); }
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return add(task, delay, 0); }
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return add(task, delay, Math.max(1, period));
    }

    private BukkitTask add(Runnable runnable, long delay, long period) {
        BukkitTask task = new BukkitTask(runnable, tick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    /** Runs one tick: every task that is due, in the order they were scheduled. */
    public void tick() {
        tick++;
        for (BukkitTask task : List.copyOf(tasks)) {
            if (task.cancelled || task.due > tick) continue;
            if (task.period > 0) task.due += task.period;
            else task.cancel();
            // A throwing task ends the tick here; Bukkit logs it and runs the rest.
            task.runnable.run();
        }
        tasks.removeIf(task -> task.cancelled);
    }

    public void cancelAll() {
        tasks.forEach(BukkitTask::cancel);
        tasks.clear();
    }
}
