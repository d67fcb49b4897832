/* Stand-in for the Paper/Spigot server API: the server's registries of keyed things. */
package org.bukkit;

/** A registry is read by iterating it; SOUNDS asks the running server each time. */
public interface Registry<T extends Keyed> extends Iterable<T> {
    Registry<Sound> SOUNDS = () -> Bukkit.getServer().getRegistry(Sound.class).iterator();
}
