// Stand-in for Minecraft's command source (class_2168): the server, the sender's permission level and feedback.
package net.minecraft;

import java.util.function.Supplier;
import net.minecraft.client.main.Main;
import net.minecraft.server.MinecraftServer;

public record class_2168(MinecraftServer server, int level) {
    public boolean method_9259(int required) { return level >= required; }
    public MinecraftServer method_9211() { return server; }
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) { Main.show("feedback: " + feedback.get()); }
}
