// Stand-in for the Paper API (see README), written from RedOut's calls; not Paper's code.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {

    private final Material type;
    private int amount;
    private final ItemMeta meta;

    public ItemStack(Material type) { this(type, 1, null); }

    public ItemStack(Material type, int amount, ItemMeta meta) {
        this.type = type;
        this.amount = amount;
        this.meta = meta;
    }

    /** An emptied stack reads as air. */
    public Material getType() { return amount > 0 ? type : Material.AIR; }
    public boolean hasItemMeta() { return meta != null; }
    /**
     * Never null, even for air, where Bukkit returns null.
     */
    public ItemMeta getItemMeta() { return meta != null ? meta : new ItemMeta(null); }

    /** Takes one item off this stack, as a player placing it does. */
    public ItemStack takeOne() {
        amount--;
        return new ItemStack(type, 1, meta);
    }
}
