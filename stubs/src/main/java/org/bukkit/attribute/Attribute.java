/* Stand-in for the Paper/Spigot server API: entity attributes. */
package org.bukkit.attribute;

public enum Attribute {
    SCALE
}
