// Stand-in for Minecraft's cow (class_10730): a mob with age, movement speed, navigation, brain and AI.
package net.minecraft;

import java.util.Map;

public class class_10730 extends class_1297 {
    private final boolean baby;
    /**
     * Only movement speed exists here, so any other attribute, such as the max health a real cow
     * has, gives null.
     */
    private final Map<String, class_1324> attributes = Map.of(class_5134.field_23719, new class_1324(0.2));
    private final class_1408 navigation = new class_1408();
    private final class_4095 brain = new class_4095();
    public boolean jumping, aiDisabled;

    public class_10730(double x, double y, double z, boolean baby) {
        super(x, y, z, baby ? 0.7 : 1.4);
        this.baby = baby;
    }

    public boolean method_6109() { return baby; }
    public class_1324 method_5996(String attribute) { return attributes.get(attribute); }
    public void method_6100(boolean jumping) { this.jumping = jumping; }
    public class_1408 method_5942() { return navigation; }
    public class_4095 method_18868() { return brain; }
    public void method_5977(boolean disabled) { aiDisabled = disabled; }
}
