// Stand-in for Minecraft's client world (class_638): its random.
package net.minecraft;

public class class_638 {
    private final class_5819 random;

    public class_638(long seed) { random = new class_5819(seed); }

    public class_5819 method_8409() { return random; }
}
