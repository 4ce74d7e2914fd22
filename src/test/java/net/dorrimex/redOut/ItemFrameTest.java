/*
 * Drives item frames through a running server to check how they get tied to trackers and how they
 * turn. Right-clicks, attacks and breaks go through the server's event path, so the plugin's
 * listeners decide what gets tagged and untagged. Each test then reads FrameManager back for the
 * frame's tracker id. The rotation tests let the server tick and compare each frame's turn with
 * the value its tracker reports, including a tracker registered inside the test.
 */
package net.dorrimex.redOut;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import net.dorrimex.redOut.frame.FrameManager;
import net.dorrimex.redOut.tracker.MetricTracker;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Material;
import org.bukkit.Rotation;
import org.bukkit.World;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

class ItemFrameTest extends ServerTestBase {

    /**
     * Two papers carrying the given display name; the server's right-click moves a single one of
     * them into an empty frame.
     */
    private static ItemStack named(Component name) {
        return new ItemStack(Material.PAPER, 2, new ItemMeta(name));
    }

    /**
     * A frame that already holds a clock and is registered directly with FrameManager, skipping
     * the right-click path; every frame made here sits at 0, 64, 0.
     */
    private ItemFrame frame(World world, String trackerId) {
        ItemFrame frame = world.spawnItemFrame(0, 64, 0);
        frame.setItem(new ItemStack(Material.CLOCK));
        plugin.getFrameManager().registerFrame(frame, trackerId);
        return frame;
    }

    @Test
    void aNamedItemPutInAnEmptyFrameTagsIt() throws Exception {
        start();
        World world = server.getWorlds().get(0);
        Player player = server.addPlayer("Alex");
        ItemFrame tagged = world.spawnItemFrame(0, 64, 0);
        ItemFrame unnamed = world.spawnItemFrame(1, 64, 0);
        ItemFrame unknown = world.spawnItemFrame(2, 64, 0);

        // Spaces, capitals and the red colour must all drop out of the name, since the expected id
        // is the trimmed, lower-case plain text 'daily restart'; using the off hand shows that
        // either hand counts.
        player.getInventory().setItem(EquipmentSlot.OFF_HAND, named(Component.text("  Daily RESTART ", NamedTextColor.RED)));
        server.rightClick(player, tagged, EquipmentSlot.OFF_HAND);
        player.getInventory().setItem(EquipmentSlot.HAND, new ItemStack(Material.PAPER));
        server.rightClick(player, unnamed, EquipmentSlot.HAND);
        // 'tps' is a name but matches no registered tracker, so this frame must stay untagged.
        player.getInventory().setItem(EquipmentSlot.HAND, named(Component.text("tps")));
        server.rightClick(player, unknown, EquipmentSlot.HAND);
        ticks(1);

        FrameManager frames = plugin.getFrameManager();
        assertEquals("daily restart", frames.getTrackerId(tagged));
        assertNull(frames.getTrackerId(unnamed));
        assertNull(frames.getTrackerId(unknown));
    }

    @Test
    void emptyingOrBreakingAFrameUntagsIt() throws Exception {
        start();
        World world = server.getWorlds().get(0);
        Player player = server.addPlayer("Alex");
        ItemFrame turned = frame(world, "mspt");
        ItemFrame attacked = frame(world, "mspt");
        ItemFrame broken = frame(world, "mspt");
        FrameManager frames = plugin.getFrameManager();

        // The frame already holds its clock, so this click only turns it a step, and the frame
        // must keep its tag.
        server.rightClick(player, turned, EquipmentSlot.HAND);
        ticks(1);
        assertEquals("mspt", frames.getTrackerId(turned));
        server.rightClick(player, turned, EquipmentSlot.HAND);
        turned.setItem(null); // the click took the item out
        // An attack empties the frame through the server and a break removes the entity; both must
        // clear the tag as well.
        server.attack(attacked);
        server.breakHanging(broken);
        ticks(1);

        assertNull(frames.getTrackerId(turned));
        assertNull(frames.getTrackerId(attacked));
        assertNull(frames.getTrackerId(broken));
        assertFalse(world.getEntities().contains(broken));
    }

    @Test
    void framesTurnToTheirTrackersStep() throws Exception {
        // A maximum of 0.000001 puts any measured mspt above its range. A 3600-second signal
        // interval with the restart 150 minutes ahead leaves two whole intervals to go.
        start("trackers.mspt.max-value", 0.000001, "signal-interval-seconds", 3600,
                "trackers.daily restart.time", inMinutes(150));
        World world = server.getWorlds().get(0);
        ItemFrame mspt = frame(world, "mspt");
        ItemFrame daily = frame(world, "daily restart");
        ItemFrame empty = frame(world, "mspt");
        // Emptied after registering, so its tracker is known but it holds nothing to turn and must
        // stay at NONE.
        empty.setItem(null);
        // Registered under an id that no tracker has, so it is never turned.
        ItemFrame unknown = frame(world, "tps");
        // Twenty ticks let the periodic frame update run before the rotations are read.
        ticks(20);

        assertEquals(Rotation.COUNTER_CLOCKWISE_45, mspt.getRotation()); // clamped to its tiny maximum
        assertEquals(Rotation.FLIPPED_45, daily.getRotation()); // about 2.5 hours away: 2 steps, value 6 of 8
        assertEquals(Rotation.NONE, empty.getRotation());
        assertEquals(Rotation.NONE, unknown.getRotation());
    }

    @Test
    void valuesMapToRotationsClampedAndOnEmptyRanges() throws Exception {
        start();
        // Shared with the anonymous tracker below, so each case can change the value and range in
        // place; the tracker reads the array afresh on every call.
        double[] dial = new double[3]; // value, min, max
        plugin.getTrackerRegistry().register(new MetricTracker() {
            @Override public String getId() { return "dial"; }
            @Override public String getDisplayName() { return "Dial"; }
            @Override public double getValue() { return dial[0]; }
            @Override public double getMinValue() { return dial[1]; }
            @Override public double getMaxValue() { return dial[2]; }
        });
        ItemFrame frame = frame(server.getWorlds().get(0), "dial");
        // 15 in 0..20 is three quarters up and lands on FLIPPED_45, the sixth of the eight
        // rotations. 25 is clamped to the top, COUNTER_CLOCKWISE_45, and -3 is clamped to NONE. 25
        // again shows the frame climbing back up from NONE. 5 in the empty range 4..4 gives NONE.
        double[][] cases = {{15, 0, 20}, {25, 0, 20}, {-3, 0, 20}, {25, 0, 20}, {5, 4, 4}};
        Rotation[] expected = {Rotation.FLIPPED_45, Rotation.COUNTER_CLOCKWISE_45, Rotation.NONE,
                Rotation.COUNTER_CLOCKWISE_45, Rotation.NONE};
        for (int i = 0; i < cases.length; i++) {
            System.arraycopy(cases[i], 0, dial, 0, 3);
            ticks(20);
            assertEquals(expected[i], frame.getRotation(), "case " + i);
        }
    }
}
