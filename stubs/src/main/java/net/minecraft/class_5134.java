// Stand-in for Minecraft's entity attributes (class_5134): the movement speed attribute.
package net.minecraft;

public final class class_5134 {
    public static final String field_23719 = "minecraft:movement_speed";

    private class_5134() {}
}
