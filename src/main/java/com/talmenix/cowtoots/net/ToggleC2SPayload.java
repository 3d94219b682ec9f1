/*
 * Defines an empty network message keyed cowtoots:toggle, whose only content is its identifier.
 */
package com.talmenix.cowtoots.net;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ToggleC2SPayload() implements class_8710 {
    /**
     * Its key differs from the start and stop keys in path only, which keeps the three messages
     * apart.
     */
    public static final class_8710.class_9154<ToggleC2SPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("cowtoots", "toggle"));
    public static final class_9139<class_9129, ToggleC2SPayload> CODEC = class_9139.method_56431(new ToggleC2SPayload());

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
