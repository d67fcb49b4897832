/* Stand-in for the Paper/Spigot server API: a display of text. */
package org.bukkit.entity;

import org.bukkit.Color;

public interface TextDisplay extends Display {
    /** Spigot's text, in legacy form. */
    String getText();
    void setText(String text);
    /** Paper's text component. */
    void text(net.kyori.adventure.text.Component text);
    Color getBackgroundColor();
    void setBackgroundColor(Color color);
    boolean isShadowed();
    void setShadowed(boolean shadowed);
    boolean isSeeThrough();
    void setSeeThrough(boolean seeThrough);
    boolean isDefaultBackground();
    void setDefaultBackground(boolean defaultBackground);
}
