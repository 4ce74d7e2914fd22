// Stand-in for the Paper API (see README), written from RedOut's calls; not Paper's code.
package org.bukkit.persistence;

public final class PersistentDataType<T> {

    public static final PersistentDataType<String> STRING = new PersistentDataType<>(String.class);

    private final Class<T> type;

    private PersistentDataType(Class<T> type) { this.type = type; }

    T cast(Object value) { return type.cast(value); }
}
