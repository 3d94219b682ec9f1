// Stand-in for Minecraft's registry key (class_5321): here only the world key, holding its identifier.
package net.minecraft;

public record class_5321(class_2960 value) {
    public class_2960 method_29177() { return value; }
}
