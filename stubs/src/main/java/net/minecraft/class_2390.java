// Stand-in for Minecraft's dust particle effect (class_2390): a colour and a scale.
package net.minecraft;

public class class_2390 extends class_2394 {
    public class_2390(int rgb, float scale) { super(String.format("minecraft:dust #%06X x%.1f", rgb, scale)); }
}
