package net.dorrimex.redOut.tracker;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Trackers are keyed by lower-cased id, and iteration keeps registration order.
 */
public class TrackerRegistry {

    private final Map<String, MetricTracker> trackers = new LinkedHashMap<>();
    private final Logger logger;

    public TrackerRegistry(Logger logger) {
        this.logger = logger;
    }

    /**
     * Registers a tracker. If a tracker with the same ID already exists it is replaced.
     *
     * @param tracker the tracker to register
     */
    public void register(MetricTracker tracker) {
        // Lower-casing makes ids case-insensitive, so "MSPT" and "mspt" replace each other.
        String id = tracker.getId().toLowerCase();
        if (trackers.containsKey(id)) {
            logger.warning("[TrackerRegistry] Overwriting existing tracker: " + id);
        }
        // Replacing a tracker with the same id keeps that id's original position in the order.
        trackers.put(id, tracker);
        logger.info("[TrackerRegistry] Registered tracker: " + id + " (" + tracker.getDisplayName() + ")");
    }

    /**
     * Unregisters a tracker by id.
     *
     * @param id the tracker id (case-insensitive)
     */
    public void unregister(String id) {
        trackers.remove(id.toLowerCase());
    }

    /**
     * Looks up a tracker by id.
     *
     * @param id the tracker id (case-insensitive)
     * @return the tracker, or {@code null} if not found
     */
    public MetricTracker get(String id) {
        // A null id yields null here, whereas unregister throws on null.
        return id == null ? null : trackers.get(id.toLowerCase());
    }

    /**
     * Returns all registered trackers.
     *
     * @return an unmodifiable collection of trackers in registration order
     */
    public Collection<MetricTracker> getAll() {
        // This is a live read-only view, so later registrations show up in a collection that was
        // already returned.
        return Collections.unmodifiableCollection(trackers.values());
    }

    /**
     * Clears all trackers.
     */
    public void clear() {
        trackers.clear();
    }
}
