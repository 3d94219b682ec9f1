// Stand-in for Minecraft's entity attribute instance (class_1324): its base value.
package net.minecraft;

public class class_1324 {
    private double base;

    public class_1324(double base) { this.base = base; }

    public double method_6201() { return base; }
    public void method_6192(double value) { base = value; }
}
