// Stand-in for the Paper API (see README), written from RedOut's calls; not Paper's code.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Rotation;
import org.bukkit.inventory.ItemStack;

public class ItemFrame extends Entity {

    private ItemStack item = new ItemStack(Material.AIR);
    private Rotation rotation = Rotation.NONE;

    public ItemFrame(Location location) { super(location); }

    public ItemStack getItem() { return item; }
    public void setItem(ItemStack item) { this.item = item == null ? new ItemStack(Material.AIR) : item; }
    public Rotation getRotation() { return rotation; }
    public void setRotation(Rotation rotation) { this.rotation = rotation; }
}
