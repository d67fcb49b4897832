/*
 * Stand-in for the Paper/Spigot server: the class loader of one plug-in jar. The plug-in's own
 * classes always come from its jar, so each start gets fresh ones; what neither the jar nor the
 * server has comes from the other loaded plug-ins' jars, as on a server; in Spigot mode the
 * Paper-only API is hidden from it, as on a server that lacks it.
 */
package standin;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

public class PluginClassLoader extends URLClassLoader {
    private static final String[] PAPER_ONLY = {"io.papermc.", "com.destroystokyo.paper."};
    private final String ownPackage;
    private final boolean spigot;
    private final List<PluginClassLoader> all;

    /** ownPackage: the main class's package, whose classes the jar serves first; all: every plug-in's loader. */
    public PluginClassLoader(URL jar, ClassLoader parent, String ownPackage, boolean spigot, List<PluginClassLoader> all) {
        super(new URL[] {jar}, parent);
        this.ownPackage = ownPackage;
        this.spigot = spigot;
        this.all = all;
    }

    @Override protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        try {
            return loadOwn(name, resolve);
        } catch (ClassNotFoundException e) {
            for (PluginClassLoader other : all) {
                Class<?> found = other == this ? null : other.jarClass(name);
                if (found != null) return found;
            }
            throw e;
        }
    }

    /** A class of this jar alone, or null; how another plug-in's loader asks. */
    private Class<?> jarClass(String name) {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            try { return loaded != null ? loaded : findClass(name); } catch (ClassNotFoundException e) { return null; }
        }
    }

    private Class<?> loadOwn(String name, boolean resolve) throws ClassNotFoundException {
        if (spigot) for (String hidden : PAPER_ONLY) if (name.startsWith(hidden)) throw new ClassNotFoundException(name);
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = name.startsWith(ownPackage) ? jarClass(name) : findLoadedClass(name);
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
