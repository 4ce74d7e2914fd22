package net.dorrimex.redOut.frame;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import net.dorrimex.redOut.RedOut;
import net.dorrimex.redOut.tracker.MetricTracker;
import net.dorrimex.redOut.tracker.TrackerRegistry;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Rotation;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemFrame;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitTask;

/**
 * Central coordinator for item-frame tracking.
 *
 * <h3>Concept</h3>
 * Players hold an item named after a tracker (e.g. "TPS") and click item frames.
 * The plugin stamps those frames with that tracker's ID in the PersistentDataContainer (PDC).
 * Every update cycle a repeating task rotates each stamped frame to show the current value.
 *
 * Persistence is free: PDC survives server restarts automatically, so no extra serialization is needed.
 */
public class FrameManager {

    /**
     * PDC key that marks an item frame as belonging to a tracker. Stores the tracker ID as a string.
     */
    public static final String PDC_KEY = "tracked_tracker_id";

    private final RedOut plugin;
    private final TrackerRegistry registry;
    private final Logger logger;
    private final NamespacedKey pdcKey;
    private BukkitTask task;

    public FrameManager(RedOut plugin, TrackerRegistry registry) {
        this.plugin = plugin;
        this.registry = registry;
        this.logger = plugin.getLogger();
        // The key is namespaced by this plugin, so tags written by other plugins under the same
        // name are never read.
        this.pdcKey = new NamespacedKey(plugin, PDC_KEY);
    }

    public RedOut getPlugin() { return plugin; }

    // ---- Start / Stop / Reload ----

    /**
     * Scans all loaded frames for existing PDC tags and starts the update task.
     */
    public void enable() {
        rescanLoadedFrames();
        scheduleTask();
    }

    /**
     * Cancels the update task.
     */
    public void disable() {
        // Safe to call more than once, and before enable(); the null check makes a repeat call do
        // nothing.
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * Stops the current update task and starts a new one with the current interval.
     */
    public void reschedule() {
        // Cancel first so a reschedule never leaves two timers running.
        disable();
        scheduleTask();
    }

    // ---- PDC helpers ----

    /**
     * Registers an item frame as belonging to the given tracker by writing
     * the tracker ID into the frame's PDC.
     *
     * @param frame     the item frame entity
     * @param trackerId the tracker this frame should display
     */
    public void registerFrame(ItemFrame frame, String trackerId) {
        // IDs are stored lowercased, matching the lowercased lookups in the registry and the
        // listener.
        frame.getPersistentDataContainer()
                .set(pdcKey, PersistentDataType.STRING, trackerId.toLowerCase());
        logger.fine("[FrameManager] Registered frame " + frame.getUniqueId() + " -> " + trackerId);
    }

    /**
     * Removes the tracker tag from a frame so it will no longer be updated.
     *
     * @param frame the item frame to un-register
     */
    public void unregisterFrame(ItemFrame frame) {
        frame.getPersistentDataContainer().remove(pdcKey);
        logger.fine("[FrameManager] Unregistered frame " + frame.getUniqueId());
    }

    /**
     * Returns the tracker ID stored on a frame, or {@code null} if untracked.
     *
     * @param frame the item frame to query
     * @return tracker ID string, or {@code null}
     */
    public String getTrackerId(ItemFrame frame) {
        return frame.getPersistentDataContainer()
                .get(pdcKey, PersistentDataType.STRING);
    }

    /**
     * Returns true if the given frame has a tracker tag.
     *
     * @param frame the item frame to check
     * @return {@code true} if tracked
     */
    public boolean isTracked(ItemFrame frame) {
        return getTrackerId(frame) != null;
    }

    // ---- Frame scanning ----

    /**
     * Returns a map of loaded ItemFrame locations grouped by their tracker ID.
     */
    public Map<String, List<Location>> getTrackedFrameLocations() {
        // A LinkedHashMap keeps tracker IDs in the order first met across worlds. Only entities in
        // loaded chunks are visited.
        Map<String, List<Location>> result = new LinkedHashMap<>();
        for (World world : Bukkit.getWorlds()) {
            for (Entity entity : world.getEntities()) {
                if (!(entity instanceof ItemFrame frame)) continue;
                String id = getTrackerId(frame);
                if (id == null) continue;
                result.computeIfAbsent(id, k -> new ArrayList<>()).add(frame.getLocation());
            }
        }
        return result;
    }

    // ---- Internal ----

    private void scheduleTask() {
        int interval = plugin.getPluginConfig().getUpdateIntervalTicks();
        // The first run waits one full interval. A new interval from config takes effect only
        // through reschedule().
        task = Bukkit.getScheduler().runTaskTimer(plugin, this::updateAllFrames, interval, interval);
    }

    /**
     * Iterates every loaded item frame and rotates those that carry a tracker tag.
     * Frames whose PDC tag refers to an unknown tracker ID are silently skipped.
     */
    private void updateAllFrames() {
        // Runs on the main thread every interval and walks every loaded entity in every world, so
        // the cost grows with entity count, not with tracked frames.
        for (World world : Bukkit.getWorlds()) {
            for (Entity entity : world.getEntities()) {
                if (!(entity instanceof ItemFrame frame)) continue;

                String trackerId = getTrackerId(frame);
                if (trackerId == null) continue;

                MetricTracker tracker = registry.get(trackerId);
                if (tracker == null) continue; // tag from a tracker that no longer exists

                if (frame.getItem().getType().isAir()) continue; // frame is empty — don't rotate

                Rotation rotation = valueToRotation(tracker);
                // Writing only when the rotation changes avoids needless entity updates on every
                // tick.
                if (frame.getRotation() != rotation) {
                    frame.setRotation(rotation);
                }
            }
        }
    }

    /**
     * Scans all currently loaded frames at startup to log how many are already tagged.
     * The frames need no processing here — they are picked up by {@link #updateAllFrames()}.
     */
    private void rescanLoadedFrames() {
        int count = 0;
        for (World world : Bukkit.getWorlds()) {
            for (Entity entity : world.getEntities()) {
                if (entity instanceof ItemFrame frame && isTracked(frame)) count++;
            }
        }
        if (count > 0) {
            logger.info("[FrameManager] Found " + count + " tracked frame(s) in loaded chunks.");
        }
    }

    // ---- Rotation helpers ----

    private static final Rotation[] ROTATIONS = Rotation.values();

    /**
     * Maps a tracker's current value to a rotation angle.
     * The value is clamped to {@code [min, max]}, normalised to {@code [0.0, 1.0]},
     * then scaled to one of the 8 discrete {@link Rotation} steps (0–7).
     */
    private Rotation valueToRotation(MetricTracker tracker) {
        double min   = tracker.getMinValue();
        double max   = tracker.getMaxValue();
        // Clamping first keeps out-of-range values on the end positions instead of wrapping round.
        double value = Math.max(min, Math.min(max, tracker.getValue()));
        double range = max - min;

        // When max <= min the range is empty, so index 0 is used instead of dividing by zero.
        // Example: min 0, max 20, value 15 gives 15/20*7 = 5.25, which rounds to 5.
        int index = range <= 0 ? 0 : (int) Math.round((value - min) / range * 7);
        // Guards against NaN (which casts to 0) and rounding past the ends.
        index = Math.max(0, Math.min(7, index));
        return ROTATIONS[index];
    }
}
