// Stand-in for the Paper API (see README), written from RedOut's calls; not Paper's code.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.persistence.PersistentDataContainer;

public class Entity {

    private final UUID uniqueId = UUID.randomUUID();
    private final Location location;
    private final PersistentDataContainer data = new PersistentDataContainer();
    private boolean valid = true;

    public Entity(Location location) { this.location = location; }

    public UUID getUniqueId() { return uniqueId; }
    public Location getLocation() { return location; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }
    public boolean isValid() { return valid; }

    /** Takes the entity out of its world. */
    public void remove() { valid = false; }
}
