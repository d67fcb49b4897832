/*
 * Stand-in for the Paper/Spigot server: the plugin manager. It finds @EventHandler methods on
 * registered listeners and calls them for each event whose class their parameter accepts, lowest
 * priority first, skipping ignoreCancelled handlers once the event is cancelled.
 */
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

/** Keeps every handler in one list; an event reaches each handler whose parameter type it is. */
public class StandInPluginManager implements PluginManager {
    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler spec) {}

    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    @Override public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler spec = method.getAnnotation(EventHandler.class);
            if (spec == null || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) continue;
            method.setAccessible(true);
            handlers.add(new Handler(plugin, listener, method, spec));
        }
    }

    /** Drops a disabled plug-in's handlers. */
    public void unregisterAll(Plugin plugin) { handlers.removeIf(h -> h.plugin == plugin); }

    @Override public void callEvent(Event event) {
        List<Handler> matching = handlers.stream()
            .filter(h -> h.method.getParameterTypes()[0].isInstance(event))
            .sorted(Comparator.comparing(h -> h.spec.priority()))
            .toList();
        for (Handler h : matching) {
            if (h.spec.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException e) {
                Logger.getLogger(h.plugin == null ? "Server" : h.plugin.getName()).log(Level.SEVERE,
                    "Could not pass " + event.getEventName() + " to " + h.listener.getClass().getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
