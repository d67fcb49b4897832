/* Stand-in for the Paper/Spigot server API: an ARGB colour. */
package org.bukkit;

public final class Color {
    private final int argb;

    private Color(int argb) { this.argb = argb; }

    public static Color fromRGB(int rgb) {
        if ((rgb >>> 24) != 0) throw new IllegalArgumentException("Not an RGB value: " + Integer.toHexString(rgb));
        return new Color(0xFF000000 | rgb);
    }
    public static Color fromARGB(int argb) { return new Color(argb); }
    public static Color fromARGB(int alpha, int red, int green, int blue) {
        // Out-of-range parts are masked to eight bits here, where Bukkit throws.
        return new Color((alpha & 255) << 24 | (red & 255) << 16 | (green & 255) << 8 | (blue & 255));
    }

    @Override public boolean equals(Object o) { return o instanceof Color c && c.argb == argb; }
    @Override public int hashCode() { return argb; }
    @Override public String toString() { return String.format("#%08X", argb); }
}
