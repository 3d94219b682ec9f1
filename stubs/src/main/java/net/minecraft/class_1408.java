// Stand-in for Minecraft's mob navigation (class_1408): the target the mob walks to, if any.
package net.minecraft;

public class class_1408 {
    public double[] target;

    public void method_6340() { target = null; }
}
