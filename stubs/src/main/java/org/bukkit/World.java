// Stand-in for the Paper API (see README), written from RedOut's calls; not Paper's code.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemFrame;

public class World {

    private final String name;
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) { this.name = name; }

    public String getName() { return name; }

    public List<Entity> getEntities() {
        entities.removeIf(e -> !e.isValid());
        return new ArrayList<>(entities);
    }

    public ItemFrame spawnItemFrame(int x, int y, int z) {
        ItemFrame frame = new ItemFrame(new Location(this, x, y, z));
        entities.add(frame);
        return frame;
    }
}
