// Stand-in for Minecraft's entity (class_1297): id, position, life, command tags and velocity.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class class_1297 {
    private final UUID uuid = UUID.randomUUID();
    private final Set<String> tags = new HashSet<>();
    public double x, y, z, height;
    public double[] velocity = {0, 0, 0};
    public boolean alive = true, removed;

    public class_1297(double x, double y, double z, double height) {
        this.x = x; this.y = y; this.z = z; this.height = height;
    }

    public UUID method_5667() { return uuid; }
    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    /** The y at this fraction of the entity's height. */
    public double method_23323(double f) { return y + height * f; }
    public boolean method_5805() { return alive && !removed; }
    public boolean method_31481() { return removed; }
    public Set<String> method_5752() { return tags; }
    /**
     * Adds with no cap, unlike the game, which refuses a new tag once the entity already holds
     * 1024.
     */
    public boolean method_5780(String tag) { return tags.add(tag); }
    public boolean method_5738(String tag) { return tags.remove(tag); }
    public void method_18800(double vx, double vy, double vz) { velocity = new double[] {vx, vy, vz}; }
}
