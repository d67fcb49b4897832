/* Stand-in for the Paper/Spigot server API: one attribute of an entity. */
package org.bukkit.attribute;

public interface AttributeInstance {
    double getBaseValue();
    void setBaseValue(double value);
}
