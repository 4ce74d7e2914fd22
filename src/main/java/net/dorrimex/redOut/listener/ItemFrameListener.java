package net.dorrimex.redOut.listener;

import java.util.logging.Logger;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.dorrimex.redOut.frame.FrameManager;
import net.dorrimex.redOut.tracker.MetricTracker;
import net.dorrimex.redOut.tracker.TrackerRegistry;

import org.bukkit.Bukkit;
import org.bukkit.entity.ItemFrame;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.hanging.HangingBreakEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Listens for item-frame interactions to register and un-register frames
 * with the appropriate tracker.
 *
 * <h3>Registering a frame</h3>
 * A player right-clicks an empty item frame while holding an item whose
 * <em>display name</em> matches a configured {@link MetricTracker} ID (case-insensitive).
 * The frame is stamped with that tracker ID via PDC.
 *
 * <h3>Un-registering a frame</h3>
 * When the player (or anything else) removes the item that was used to
 * register the frame – or when the frame breaks entirely – the PDC tag is
 * cleaned up.
 */
public class ItemFrameListener implements Listener {

    private final FrameManager frameManager;
    private final TrackerRegistry registry;
    private final Logger log;

    public ItemFrameListener(FrameManager frameManager, TrackerRegistry registry) {
        this.frameManager = frameManager;
        this.registry = registry;
        this.log = frameManager.getPlugin().getLogger();
    }

    /**
     * Right-clicking an empty item frame with an item whose display name matches a
     * tracker ID registers that frame with the tracker.
     *
     * @param event the interaction event
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = false)
    public void onItemPlace(PlayerInteractEntityEvent event) {
        // Accepts either hand, and the held item is then read from the hand that fired the event.
        if (event.getHand() != EquipmentSlot.HAND && event.getHand() != EquipmentSlot.OFF_HAND) return;

        if (!(event.getRightClicked() instanceof ItemFrame frame)) return;

        log.fine("[DEBUG] PlayerInteractEntityEvent on ItemFrame " + frame.getUniqueId()
                + " | cancelled=" + event.isCancelled()
                + " | frame empty=" + frame.getItem().getType().isAir());

        // Only intercept when the frame is currently empty
        if (!frame.getItem().getType().isAir()) {
            log.fine("[DEBUG] Skipping – frame already holds an item.");
            return;
        }

        // At LOWEST priority the item has not been placed yet, so what the player holds is the
        // item about to go in.
        ItemStack held = event.getPlayer().getInventory().getItem(event.getHand());
        if (held == null || held.getType().isAir()) {
            log.fine("[DEBUG] Skipping – player holds nothing.");
            return;
        }

        log.fine("[DEBUG] Held item: " + held.getType()
                + " | hasItemMeta=" + held.hasItemMeta());

        if (held.hasItemMeta()) {
            ItemMeta meta = held.getItemMeta();
            log.fine("[DEBUG] hasDisplayName=" + meta.hasDisplayName());
            if (meta.hasDisplayName()) {
                String raw = PlainTextComponentSerializer.plainText().serialize(meta.displayName());
                log.fine("[DEBUG] Display name (plain): '" + raw + "'");
            }
        }

        String trackerId = getTrackerId(held);
        log.fine("[DEBUG] Resolved trackerId: " + trackerId
                + " | registered trackers: " + registry.getAll().stream().map(MetricTracker::getId).toList());
        // Items without a display name, or with a name that matches no registered tracker, never
        // register a frame.
        if (trackerId == null) { // not a tracker item
            log.fine("[DEBUG] No matching tracker – frame will NOT be registered.");
            return;
        }

        // Schedule a one-tick delay so we can verify the frame was actually populated.
        Bukkit.getScheduler().runTask(frameManager.getPlugin(), () -> {
            log.fine("[DEBUG] Deferred check – frame valid=" + frame.isValid()
                    + " | frame item empty=" + frame.getItem().getType().isAir());
            if (!frame.isValid() || frame.getItem().getType().isAir()) {
                log.fine("[DEBUG] Deferred check failed – frame was not populated.");
                return;
            }
            // The tag is written even if the frame already held a tag, replacing any earlier
            // tracker ID.
            frameManager.registerFrame(frame, trackerId);
            log.fine("[DEBUG] Frame " + frame.getUniqueId() + " registered for tracker: " + trackerId);
        });
    }

    /**
     * Removing the item from a tracked frame un-registers it.
     *
     * @param event the interaction event
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onItemRemove(PlayerInteractEntityEvent event) {
        // MONITOR with ignoreCancelled means this runs only when the click went through, after
        // other plugins have decided.
        if (!(event.getRightClicked() instanceof ItemFrame frame)) return;
        // Right-clicking a filled frame normally rotates it. The tag is removed only if the frame
        // turns out empty on the next tick.
        if (!frameManager.isTracked(frame)) return;

        // If the frame is already empty, there is no item to remove.
        if (frame.getItem().getType().isAir()) return;

        // On the next tick, un-register the frame if its item is gone
        Bukkit.getScheduler().runTask(frameManager.getPlugin(), () -> {
            // Checked a tick later because the item leaves the frame only after the event has been
            // handled.
            if (frame.isValid() && frame.getItem().getType().isAir()) {
                frameManager.unregisterFrame(frame);
                log.fine("[DEBUG] Frame " + frame.getUniqueId() + " unregistered (item removed).");
            }
        });
    }

    /**
     * A tracked frame that is attacked and left empty is un-registered.
     *
     * @param event the damage event
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onFrameAttack(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof ItemFrame frame)) return;
        if (!frameManager.isTracked(frame)) return;

        // Check if frame is still alive (damage wasn't lethal) then clean up
        Bukkit.getScheduler().runTask(frameManager.getPlugin(), () -> {
            if (!frame.isValid() || frame.getItem().getType().isAir()) {
                // Frame destroyed or emptied – ensure PDC tag is cleared
                if (frame.isValid()) {
                    frameManager.unregisterFrame(frame);
                }
            }
        });
    }

    /**
     * If a tracked frame is broken (by explosion, pressure plate, etc.) its
     * tracker tag is removed.
     *
     * @param event the hanging-break event
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onFrameBreak(HangingBreakEvent event) {
        if (!(event.getEntity() instanceof ItemFrame frame)) return;
        if (!frameManager.isTracked(frame)) return;
        // Runs before the frame entity is removed, while its data container can still be changed.
        frameManager.unregisterFrame(frame);
    }

    // ---- Helpers ----

    /**
     * Resolves a tracker ID from an item's display name.
     * The display name is stripped to plain text and lowercased before lookup.
     */
    private String getTrackerId(ItemStack item) {
        if (!item.hasItemMeta()) return null;
        ItemMeta meta = item.getItemMeta();
        if (!meta.hasDisplayName()) return null;
        // Formatting such as colours is dropped, and surrounding whitespace is stripped, so " TPS
        // " matches the tracker "tps".
        String name = PlainTextComponentSerializer.plainText()
                .serialize(meta.displayName())
                .toLowerCase()
                .strip();
        // Returns the normalised name only when a tracker is registered under it; otherwise null.
        return registry.get(name) != null ? name : null;
    }
}
