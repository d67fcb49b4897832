/*
 * Stand-in for the Paper/Spigot server: the class loader of one plug-in jar. The plug-in's own
 * classes always come from its jar, so each start gets fresh ones; in Spigot mode the Paper-only
 * API is hidden from it, as on a server that lacks it.
 */
package standin;

import java.net.URL;
import java.net.URLClassLoader;

public class PluginClassLoader extends URLClassLoader {
    private static final String[] PAPER_ONLY = {"io.papermc.", "com.destroystokyo.paper."};
    private final String ownPackage;
    private final boolean spigot;

    /** ownPackage: the main class's package, whose classes the jar serves first. */
    public PluginClassLoader(URL jar, ClassLoader parent, String ownPackage, boolean spigot) {
        super(new URL[] {jar}, parent);
        this.ownPackage = ownPackage;
        this.spigot = spigot;
    }

    @Override protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (spigot) for (String hidden : PAPER_ONLY) if (name.startsWith(hidden)) throw new ClassNotFoundException(name);
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null && name.startsWith(ownPackage)) {
                try { loaded = findClass(name); } catch (ClassNotFoundException ignored) { }
            }
            if (loaded == null) return super.loadClass(name, resolve);
            if (resolve) resolveClass(loaded);
            return loaded;
        }
    }

    /** The jar's own files come before any of the same name further up. */
    @Override public URL getResource(String name) {
        URL own = findResource(name);
        return own != null ? own : super.getResource(name);
    }
}
