// Stand-in for the Paper API (see README), written from RedOut's calls; not Paper's code.
package org.bukkit.inventory.meta;

import net.kyori.adventure.text.Component;

public class ItemMeta {

    private final Component displayName;

    public ItemMeta(Component displayName) { this.displayName = displayName; }

    public boolean hasDisplayName() { return displayName != null; }
    public Component displayName() { return displayName; }
}
