// Stand-in for the Paper API (see README), written from RedOut's calls; not Paper's code.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND, OFF_HAND
}
