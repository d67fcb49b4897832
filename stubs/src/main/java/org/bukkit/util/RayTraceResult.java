/* Stand-in for the Paper/Spigot server API: where a ray hit. */
package org.bukkit.util;

public class RayTraceResult {
    private final Vector hitPosition;

    public RayTraceResult(Vector hitPosition) { this.hitPosition = hitPosition; }

    public Vector getHitPosition() { return hitPosition.clone(); }
}
