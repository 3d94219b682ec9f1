// Stand-in for Minecraft's model part (class_630): pivot and rotation (pitch field_3654, yaw field_3675, roll field_3674).
package net.minecraft;

public class class_630 {
    private final class_5603 rest;
    public float x, y, z, field_3654, field_3675, field_3674;

    public class_630(class_5603 rest) {
        this.rest = rest;
        method_32085(rest);
    }

    public void method_32085(class_5603 t) {
        x = t.x(); y = t.y(); z = t.z();
        field_3654 = t.pitch(); field_3675 = t.yaw(); field_3674 = t.roll();
    }

    /** Back to the pose the model was built with. */
    public void reset() { method_32085(rest); }
}
