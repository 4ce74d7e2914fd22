// Stand-in for the Paper API (see README), written from RedOut's calls; not Paper's code.
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {

    private final Map<NamespacedKey, Object> values = new HashMap<>();

    public <T> void set(NamespacedKey key, PersistentDataType<T> type, T value) { values.put(key, value); }
    /**
     * A mismatched type throws ClassCastException here, not Bukkit's IllegalArgumentException.
     */
    public <T> T get(NamespacedKey key, PersistentDataType<T> type) { return type.cast(values.get(key)); }
    public void remove(NamespacedKey key) { values.remove(key); }
}
