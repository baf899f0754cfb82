// Stand-in for the Bukkit API (org.bukkit), written for bcBow's stand-in server.
package org.bukkit.util;

public class Vector implements Cloneable {

    private double x;
    private double y;
    private double z;

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    /** Multiplies each component by the other's, changing this vector, and returns it. */
    public Vector multiply(Vector o) {
        x *= o.x;
        y *= o.y;
        z *= o.z;
        return this;
    }

    @Override
    public Vector clone() {
        return new Vector(x, y, z);
    }
}
