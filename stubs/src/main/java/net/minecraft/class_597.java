// Stand-in for Minecraft's quadruped model (class_597): head, body and four legs, and its normal pose (method_2819).
package net.minecraft;

public class class_597 {
    protected final class_630 field_3535, field_3538, field_27476, field_27477, field_27478, field_27479;

    protected class_597(float headY, float headZ) {
        field_3535 = new class_630(class_5603.method_32091(0, headY, headZ, 0, 0, 0));
        field_3538 = new class_630(class_5603.method_32091(0, 5, 2, (float) (Math.PI / 2), 0, 0));
        field_27476 = new class_630(class_5603.method_32091(-4, 12, 7, 0, 0, 0));
        field_27477 = new class_630(class_5603.method_32091(4, 12, 7, 0, 0, 0));
        field_27478 = new class_630(class_5603.method_32091(-4, 12, -5, 0, 0, 0));
        field_27479 = new class_630(class_5603.method_32091(4, 12, -5, 0, 0, 0));
    }

    /** The normal pose of a quadruped standing still. */
    public void method_2819(class_10042 state) {
        for (class_630 part : new class_630[] {field_3535, field_3538, field_27476, field_27477, field_27478, field_27479}) part.reset();
    }

    /** Head pitch and yaw, then right and left front legs' pitch, yaw and roll, for the game's pose line. */
    public float[] angles() {
        return new float[] {field_3535.field_3654, field_3535.field_3675,
                field_27478.field_3654, field_27478.field_3675, field_27478.field_3674,
                field_27479.field_3654, field_27479.field_3675, field_27479.field_3674};
    }
}
