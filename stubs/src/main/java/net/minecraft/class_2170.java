// Stand-in for Minecraft's command manager (class_2170): the literal builder and the registration environment.
package net.minecraft;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

public final class class_2170 {
    public enum class_5364 { field_25419 }

    public static LiteralArgumentBuilder<class_2168> method_9247(String name) { return LiteralArgumentBuilder.literal(name); }

    private class_2170() {}
}
