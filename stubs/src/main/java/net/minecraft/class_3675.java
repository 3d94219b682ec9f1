// Stand-in for Minecraft's input utilities (class_3675): the key type (class_307), keyboard keys (field_1668).
package net.minecraft;

public final class class_3675 {
    public enum class_307 { field_1668 }

    private class_3675() {}
}
