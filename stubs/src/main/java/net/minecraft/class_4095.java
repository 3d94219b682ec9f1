// Stand-in for Minecraft's mob brain (class_4095): the memories a mob holds.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_4095 {
    public final Map<class_4140, Object> memories = new HashMap<>();

    public void method_18875(class_4140 type) { memories.remove(type); }
}
