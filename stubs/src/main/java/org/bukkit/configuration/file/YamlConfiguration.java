/* Stand-in for the Paper/Spigot server API: settings kept in a YAML file, read and written with SnakeYAML. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** Values live in nested maps; defaults answer for paths the file lacks. */
public class YamlConfiguration implements ConfigurationSection {
    private Map<String, Object> root = new LinkedHashMap<>();
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    /** Reads the file; a missing or unreadable one gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Bukkit logs an unreadable file (a missing one stays silent); this stub returns an
            // empty configuration silently either way.
            return new YamlConfiguration();
        }
    }

    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        // Malformed YAML throws out of this stub; Bukkit logs it and returns an empty
        // configuration, and also logs a top level that is not a map, which is skipped silently
        // here.
        Object data = new Yaml().load(reader);
        if (data instanceof Map<?, ?> map) config.root = (Map<String, Object>) map;
        return config;
    }

    public YamlConfigurationOptions options() { return options; }

    public void addDefault(String path, Object value) { defaults.put(path, value); }

    public void set(String path, Object value) {
        String[] parts = path.split("\\.");
        Map<String, Object> node = root;
        for (int i = 0; i < parts.length - 1; i++) node = child(node, parts[i]);
        // Setting null stores a null entry, which is then written out; Bukkit removes the key
        // instead.
        node.put(parts[parts.length - 1], value);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> child(Map<String, Object> node, String key) {
        Object next = node.get(key);
        if (!(next instanceof Map)) { next = new LinkedHashMap<String, Object>(); node.put(key, next); }
        return (Map<String, Object>) next;
    }

    /** Writes the values, and the defaults too when copyDefaults is on. */
    public void save(File file) throws IOException {
        if (options.copyDefaults()) defaults.forEach((path, value) -> { if (find(path) == null) set(path, value); });
        DumperOptions dump = new DumperOptions();
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        String text = new Yaml(dump).dump(root);
        if (options.header() != null) text = "# " + options.header().replace("\n", "\n# ") + "\n" + text;
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) parent.mkdirs();
        Files.writeString(file.toPath(), text);
    }

    private Object find(String path) {
        Object node = root;
        for (String part : path.split("\\.")) {
            if (!(node instanceof Map<?, ?> map)) return null;
            node = map.get(part);
        }
        return node;
    }

    public Object get(String path) {
        Object value = find(path);
        return value != null ? value : defaults.get(path);
    }
    public boolean isSet(String path) { return find(path) != null; }
    public String getString(String path) { return getString(path, null); }
    @Override public String getString(String path, String def) {
        Object value = get(path);
        return value == null || value instanceof Map ? def : value.toString();
    }
    @Override public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean b ? b : def;
    }
    @Override public double getDouble(String path, double def) {
        return get(path) instanceof Number n ? n.doubleValue() : def;
    }
    @Override public long getLong(String path, long def) {
        return get(path) instanceof Number n ? n.longValue() : def;
    }
}
