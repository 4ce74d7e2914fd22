// Stand-in for the Paper API (see README), written from RedOut's calls; not Paper's code.
package org.bukkit;

/** The eight turns of an item in a frame, each 45 degrees on from the one before. */
public enum Rotation {
    NONE, CLOCKWISE_45, CLOCKWISE, CLOCKWISE_135, FLIPPED, FLIPPED_45, COUNTER_CLOCKWISE, COUNTER_CLOCKWISE_45
}
