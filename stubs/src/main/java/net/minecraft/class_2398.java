// Stand-in for Minecraft's particle types (class_2398): the two the mod spawns.
package net.minecraft;

public final class class_2398 {
    public static final class_2394 field_11203 = new class_2394("minecraft:poof");
    public static final class_2394 field_11201 = new class_2394("minecraft:heart");

    private class_2398() {}
}
