// Stand-in for the Paper API (see README), written from RedOut's calls; not Paper's code.
package org.bukkit.event.hanging;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class HangingBreakEvent extends Event {

    private final Entity entity;

    public HangingBreakEvent(Entity entity) { this.entity = entity; }

    public Entity getEntity() { return entity; }
}
