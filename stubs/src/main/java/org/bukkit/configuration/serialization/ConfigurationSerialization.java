/* Stand-in for the Paper/Spigot server API: builds serialized objects back from their maps. */
package org.bukkit.configuration.serialization;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Classes are registered under an alias and rebuilt by their static deserialize(Map) method. */
public final class ConfigurationSerialization {
    public static final String SERIALIZED_TYPE_KEY = "==";
    private static final Map<String, Class<? extends ConfigurationSerializable>> ALIASES = new ConcurrentHashMap<>();

    private ConfigurationSerialization() {}

    public static void registerClass(Class<? extends ConfigurationSerializable> type, String alias) {
        ALIASES.put(alias, type);
    }

    public static ConfigurationSerializable deserializeObject(Map<String, ?> args) {
        Object alias = args.get(SERIALIZED_TYPE_KEY);
        Class<? extends ConfigurationSerializable> type = alias == null ? null : ALIASES.get(alias.toString());
        if (type == null) throw new IllegalArgumentException("Unknown serialized type " + alias);
        try {
            Method method = type.getMethod("deserialize", Map.class);
            return type.cast(method.invoke(null, args));
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Couldn't deserialize " + alias, e);
        }
    }
}
