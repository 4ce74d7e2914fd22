// Stand-in for the Paper API, written from RedOut's calls for the stand-in server (see README); not Paper's code.
package org.bukkit.plugin;

public interface Plugin {

    String getName();
}
