// Stand-in for the Paper API (see README), written from RedOut's calls; not Paper's code.
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.Plugin;

public record NamespacedKey(String namespace, String key) {

    public NamespacedKey(Plugin plugin, String key) {
        // Bukkit also lowercases and validates the key; this stub does neither.
        this(plugin.getName().toLowerCase(Locale.ROOT), key);
    }
}
