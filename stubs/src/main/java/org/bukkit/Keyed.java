/* Stand-in for the Paper/Spigot server API: something named by a namespaced key. */
package org.bukkit;

public interface Keyed {
    NamespacedKey getKey();
}
