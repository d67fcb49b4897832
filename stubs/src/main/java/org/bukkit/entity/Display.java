/* Stand-in for the Paper/Spigot server API: an entity that only shows something. */
package org.bukkit.entity;

import org.bukkit.Color;
import org.bukkit.util.Transformation;

public interface Display extends Entity {
    float getViewRange();
    void setViewRange(float range);
    Transformation getTransformation();
    void setTransformation(Transformation transformation);
    Billboard getBillboard();
    void setBillboard(Billboard billboard);
    Color getGlowColorOverride();
    void setGlowColorOverride(Color color);
    int getInterpolationDelay();
    void setInterpolationDelay(int ticks);
    int getInterpolationDuration();
    void setInterpolationDuration(int ticks);

    /** Which axes turn the display toward its viewer. */
    enum Billboard { FIXED, VERTICAL, HORIZONTAL, CENTER }
}
