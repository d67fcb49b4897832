/* Stand-in for the Paper/Spigot server API: a plug-in's plugin.yml. */
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
    private final String name;
    private final String main;
    private final String version;
    private final List<String> depend;
    private final List<String> softDepend;

    public PluginDescriptionFile(InputStream in) {
        Map<String, Object> data = new Yaml().load(in);
        if (data == null || data.get("name") == null || data.get("main") == null) {
            // Bukkit throws a checked InvalidDescriptionException here.
            throw new IllegalArgumentException("plugin.yml needs a name and a main class");
        }
        name = data.get("name").toString();
        main = data.get("main").toString();
        // Bukkit rejects a file with no version; this stub takes an empty string.
        version = String.valueOf(data.getOrDefault("version", ""));
        depend = names(data.get("depend"));
        softDepend = names(data.get("softdepend"));
    }

    /** A list of plug-in names, or none where the key is absent. */
    private static List<String> names(Object value) {
        return value instanceof List<?> list ? list.stream().map(String::valueOf).toList() : List.of();
    }

    public String getName() { return name; }
    public String getMain() { return main; }
    public String getVersion() { return version; }
    public List<String> getDepend() { return depend; }
    public List<String> getSoftDepend() { return softDepend; }
}
