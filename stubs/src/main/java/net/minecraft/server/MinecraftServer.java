// Stand-in for Minecraft's integrated server: tick count, players, worlds, its task queue and commands.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_7157;

public class MinecraftServer {
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final class_3324 playerManager = new class_3324();
    private final List<class_3218> worlds;
    public final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private int ticks;

    public MinecraftServer(class_3218 world) {
        // Holds the one world it is given, whereas the game's server also loads the Nether and the
        // End.
        worlds = List.of(world);
        CommandRegistrationCallback.EVENT.listeners()
                .forEach(l -> l.register(dispatcher, new class_7157(), class_2170.class_5364.field_25419));
    }

    public int method_3780() { return ticks; }
    public class_3324 method_3760() { return playerManager; }
    public Iterable<class_3218> method_3738() { return worlds; }
    /** Runs the task on the server thread, before the next tick. */
    public void execute(Runnable task) { tasks.add(task); }

    public void tick() {
        for (int n = tasks.size(); n > 0; n--) tasks.poll().run();
        ticks++;
        ServerTickEvents.END_SERVER_TICK.listeners().forEach(l -> l.onEndTick(this));
    }
}
