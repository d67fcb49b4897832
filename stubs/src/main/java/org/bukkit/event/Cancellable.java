/* Stand-in for the Paper/Spigot server API: an event that can be stopped. */
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();
    void setCancelled(boolean cancel);
}
