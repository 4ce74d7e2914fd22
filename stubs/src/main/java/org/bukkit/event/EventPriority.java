// Stand-in for the Paper API, written from RedOut's calls for the stand-in server (see README); not Paper's code.
package org.bukkit.event;

/** Handlers run from LOWEST to MONITOR. */
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
