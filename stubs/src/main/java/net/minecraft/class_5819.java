// Stand-in for Minecraft's random source (class_5819), over java.util.Random.
package net.minecraft;

import java.util.Random;

public class class_5819 {
    private final Random random;

    public class_5819(long seed) { random = new Random(seed); }

    /** Between min and max, both included. */
    public int method_39332(int min, int max) { return min + random.nextInt(max - min + 1); }
    public double method_43058() { return random.nextDouble(); }
    public float method_43057() { return random.nextFloat(); }
}
