/* Stand-in for the Paper/Spigot server API: how a value is kept in a persistent data container. */
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
    PersistentDataType<String, String> STRING = () -> String.class;

    Class<C> getComplexType();
}
