/* Stand-in for the Paper/Spigot server API: an object that turns into a map and back. */
package org.bukkit.configuration.serialization;

import java.util.Map;

public interface ConfigurationSerializable {
    Map<String, Object> serialize();
}
