// Stand-in for the Paper API, written from RedOut's calls for the stand-in server (see README); not Paper's code.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND, OFF_HAND
}
