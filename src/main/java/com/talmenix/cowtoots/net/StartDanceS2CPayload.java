/*
 * Defines an empty network message registered under the key cowtoots:start, so its arrival alone
 * is the signal.
 */
package com.talmenix.cowtoots.net;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record StartDanceS2CPayload() implements class_8710 {
    public static final class_8710.class_9154<StartDanceS2CPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("cowtoots", "start"));
    /**
     * The record has no components to write, so the codec is built around this one shared
     * instance.
     */
    public static final class_9139<class_9129, StartDanceS2CPayload> CODEC = class_9139.method_56431(new StartDanceS2CPayload());

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
