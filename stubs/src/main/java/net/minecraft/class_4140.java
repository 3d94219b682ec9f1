// Stand-in for Minecraft's brain memory module types (class_4140): the movement memories the mod forgets.
package net.minecraft;

public record class_4140(String name) {
    public static final class_4140 field_18445 = new class_4140("walk_target");
    public static final class_4140 field_18446 = new class_4140("look_target");
    public static final class_4140 field_18447 = new class_4140("interaction_target");
    public static final class_4140 field_18448 = new class_4140("breed_target");
    public static final class_4140 field_22355 = new class_4140("path");
    public static final class_4140 field_22357 = new class_4140("cant_reach_walk_target_since");
}
