/* Stand-in for the Paper/Spigot server API: an axis-aligned box. */
package org.bukkit.util;

public class BoundingBox implements Cloneable {
    private double minX, minY, minZ, maxX, maxY, maxZ;

    public BoundingBox(double x1, double y1, double z1, double x2, double y2, double z2) {
        minX = Math.min(x1, x2); minY = Math.min(y1, y2); minZ = Math.min(z1, z2);
        maxX = Math.max(x1, x2); maxY = Math.max(y1, y2); maxZ = Math.max(z1, z2);
    }

    public double getMinY() { return minY; }
    public double getMaxY() { return maxY; }
    public double getWidthX() { return maxX - minX; }
    public double getWidthZ() { return maxZ - minZ; }
    public double getHeight() { return maxY - minY; }
    public double getCenterX() { return (minX + maxX) / 2; }
    public double getCenterZ() { return (minZ + maxZ) / 2; }

    /** Grows every side by the amount. */
    public BoundingBox expand(double amount) {
        minX -= amount; minY -= amount; minZ -= amount;
        maxX += amount; maxY += amount; maxZ += amount;
        return this;
    }

    public boolean contains(Vector p) {
        return p.getX() >= minX && p.getX() < maxX && p.getY() >= minY && p.getY() < maxY && p.getZ() >= minZ && p.getZ() < maxZ;
    }

    /** The first point where the ray from start along direction enters the box within maxDistance, or null. */
    public RayTraceResult rayTrace(Vector start, Vector direction, double maxDistance) {
        double[] o = {start.getX(), start.getY(), start.getZ()};
        double length = Math.sqrt(direction.getX() * direction.getX() + direction.getY() * direction.getY() + direction.getZ() * direction.getZ());
        // A zero direction is not refused here as in Bukkit, which throws; dividing by a zero
        // length gives NaN components.
        double[] d = {direction.getX() / length, direction.getY() / length, direction.getZ() / length};
        double[] lo = {minX, minY, minZ}, hi = {maxX, maxY, maxZ};
        double near = 0, far = maxDistance;
        for (int i = 0; i < 3; i++) {
            if (d[i] == 0) {
                if (o[i] < lo[i] || o[i] > hi[i]) return null;
                continue;
            }
            double t1 = (lo[i] - o[i]) / d[i], t2 = (hi[i] - o[i]) / d[i];
            near = Math.max(near, Math.min(t1, t2));
            far = Math.min(far, Math.max(t1, t2));
            if (near > far) return null;
        }
        // Only the hit position is set; Bukkit's result also names the block face that was
        // entered.
        return new RayTraceResult(new Vector(o[0] + d[0] * near, o[1] + d[1] * near, o[2] + d[2] * near));
    }

    @Override public BoundingBox clone() {
        try { return (BoundingBox) super.clone(); } catch (CloneNotSupportedException e) { throw new AssertionError(e); }
    }
    @Override public String toString() {
        return String.format("[%.3f %.3f %.3f .. %.3f %.3f %.3f]", minX, minY, minZ, maxX, maxY, maxZ);
    }
}
