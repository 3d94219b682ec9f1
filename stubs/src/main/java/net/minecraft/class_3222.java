// Stand-in for Minecraft's server player (class_3222): its account id, world, permission level and messages.
package net.minecraft;

import java.util.UUID;
import net.minecraft.client.main.Main;

public class class_3222 extends class_1297 {
    /** The game's one account: the player has this id in every world the game opens. */
    private static final UUID ACCOUNT = UUID.randomUUID();
    private final class_3218 world;
    public int permissionLevel;

    public class_3222(class_3218 world, double x, double y, double z) {
        super(x, y, z, 1.8);
        this.world = world;
    }

    public void method_7353(class_2561 text, boolean actionBar) { Main.show((actionBar ? "action bar: " : "chat: ") + text); }
    public class_3218 method_51469() { return world; }
    @Override public UUID method_5667() { return ACCOUNT; }
}
