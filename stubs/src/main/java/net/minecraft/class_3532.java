// Stand-in for Minecraft's math helper (class_3532): sine, cosine and clamp.
package net.minecraft;

public final class class_3532 {
    public static float method_15374(float x) { return (float) Math.sin(x); }
    public static float method_15362(float x) { return (float) Math.cos(x); }
    public static float method_15363(float x, float min, float max) { return x < min ? min : Math.min(x, max); }

    private class_3532() {}
}
