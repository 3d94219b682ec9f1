// Stand-in for Minecraft's client player (class_746): what it shows the player.
package net.minecraft;

import net.minecraft.client.main.Main;

public class class_746 {
    public void method_7353(class_2561 text, boolean actionBar) { Main.show((actionBar ? "action bar: " : "chat: ") + text); }
}
