// Stand-in for the Paper API (see README), written from RedOut's calls; not Paper's code.
package org.bukkit;

public enum Material {
    AIR, PAPER, CLOCK;

    public boolean isAir() { return this == AIR; }
}
