// Stand-in for the Paper API (see README), written from RedOut's calls; not Paper's code.
package org.bukkit.plugin;

public interface Plugin {

    String getName();
}
