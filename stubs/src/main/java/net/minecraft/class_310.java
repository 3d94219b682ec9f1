// Stand-in for Minecraft's client (class_310): its task queue, local player, world and particle manager.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Queue;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

public class class_310 {
    private static class_310 instance;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    public class_746 field_1724 = new class_746();
    public class_638 field_1687;
    public class_702 field_1713 = new class_702();

    public class_310(long seed) {
        field_1687 = new class_638(seed);
        instance = this;
    }

    public static class_310 method_1551() { return instance; }

    /** Runs the task on the client thread, at the next tick. */
    public void execute(Runnable task) { tasks.add(task); }

    public void tick() {
        for (int n = tasks.size(); n > 0; n--) tasks.poll().run();
        ClientTickEvents.END_CLIENT_TICK.listeners().forEach(l -> l.onEndTick(this));
    }
}
