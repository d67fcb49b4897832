/* Stand-in for the Paper/Spigot server API: an entity with attributes. */
package org.bukkit.attribute;

public interface Attributable {
    AttributeInstance getAttribute(Attribute attribute);
}
