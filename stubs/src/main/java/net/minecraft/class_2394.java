// Stand-in for Minecraft's particle effect (class_2394): a particle named as the game shows it.
package net.minecraft;

public class class_2394 {
    private final String name;

    public class_2394(String name) { this.name = name; }

    @Override
    public String toString() { return name; }
}
