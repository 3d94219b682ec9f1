// Stand-in for Minecraft's cow model (class_560): a quadruped with the cow's head.
package net.minecraft;

public class class_560 extends class_597 {
    public class_560() { super(4, -8); }
}
