// Stand-in for the Paper API, written from RedOut's calls for the stand-in server (see README); not Paper's code.
package org.bukkit;

public enum Material {
    AIR, PAPER, CLOCK;

    public boolean isAir() { return this == AIR; }
}
