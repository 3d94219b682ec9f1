/*
 * Defines an empty network message registered under the key cowtoots:stop; it carries no data
 * beyond that key.
 */
package com.talmenix.cowtoots.net;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record StopDanceS2CPayload() implements class_8710 {
    public static final class_8710.class_9154<StopDanceS2CPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("cowtoots", "stop"));
    /**
     * With nothing to encode, the codec rests on a single fixed instance of the record.
     */
    public static final class_9139<class_9129, StopDanceS2CPayload> CODEC = class_9139.method_56431(new StopDanceS2CPayload());

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
