// Stand-in for Minecraft's client main: one singleplayer world run by an in-process server and one client,
// driven by typed lines (see README) and showing what the player would see, one line each.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.Loader;
import net.minecraft.class_10042;
import net.minecraft.class_10730;
import net.minecraft.class_1297;
import net.minecraft.class_2168;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_5134;
import net.minecraft.class_560;
import net.minecraft.class_597;
import net.minecraft.server.MinecraftServer;

public class Main {
    private static final Field DANCE_STATE = Arrays.stream(class_597.class.getDeclaredFields())
            .filter(f -> f.getType().getSimpleName().equals("State")).peek(f -> f.setAccessible(true)).findFirst().orElse(null);
    private static Main current;
    private final Consumer<String> out;
    public final class_3218 world = new class_3218(class_2960.method_60655("minecraft", "overworld"), 1);
    public final class_310 client = new class_310(2);
    public final MinecraftServer server;
    public final class_3222 player = new class_3222(world, 0, 64, 0);
    private final class_560 model = new class_560();
    private final Map<class_10730, Object[]> poses = new LinkedHashMap<>(); // angles, then the mixin's dance state

    public Main(Consumer<String> out) {
        this.out = out;
        current = this;
        Loader.start();
        server = new MinecraftServer(world);
        world.add(player);
        server.method_3760().players.put(player.method_5667(), player);
    }

    public static Main current() { return current; }

    public static void show(String line) { current.out.accept(line); }

    public static void main(String[] args) throws IOException {
        Main game = new Main(System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && game.run(line.trim()); ) { }
    }

    /** Runs one typed line; false once the player has quit. */
    public boolean run(String line) {
        String[] w = line.split("\\s+");
        try {
            switch (w[0]) {
                case "cow", "calf" -> world.add(new class_10730(num(w[1]), num(w[2]), num(w[3]), w[0].equals("calf")));
                case "tp" -> { player.x = num(w[1]); player.y = num(w[2]); player.z = num(w[3]); }
                case "key" -> KeyBindingHelper.BINDINGS.stream()
                        .filter(b -> w[1].length() == 1 && b.keyCode == Character.toUpperCase(w[1].charAt(0)))
                        .forEach(b -> b.presses++);
                case "tick" -> { for (int n = Integer.parseInt(w[1]); n > 0; n--) tick(); }
                case "op" -> player.permissionLevel = Integer.parseInt(w[1]);
                case "cows" -> cows((i, cow) -> show(String.format("%s %d at %.1f %.1f %.1f speed %.2f tags %s",
                        cow.method_6109() ? "calf" : "cow", i, cow.x, cow.y, cow.z,
                        cow.method_5996(class_5134.field_23719).method_6201(), cow.method_5752())));
                case "pose" -> cows((i, cow) -> show((cow.method_6109() ? "calf " : "cow ") + i + ": " + pose(poses.get(cow))));
                case "quit" -> {
                    ServerPlayConnectionEvents.DISCONNECT.listeners().forEach(l -> l.onPlayDisconnect(new class_3244(player), server));
                    server.method_3760().players.remove(player.method_5667());
                    world.remove(player);
                    // Only SERVER_STOPPED fires on quit, whereas Fabric's real shutdown also fires
                    // SERVER_STOPPING before it.
                    ServerLifecycleEvents.SERVER_STOPPED.listeners().forEach(l -> l.onServerStopped(server));
                    return false;
                }
                default -> {
                    if (!line.startsWith("/")) show("Unknown line: " + line);
                    else server.dispatcher.execute(line.substring(1), new class_2168(server, player.permissionLevel));
                }
            }
        } catch (IndexOutOfBoundsException e) {
            show("Missing arguments: " + line);
        } catch (IllegalArgumentException e) {
            show(e.getMessage());
        }
        return true;
    }

    private static double num(String s) { return Double.parseDouble(s); }

    private void cows(java.util.function.BiConsumer<Integer, class_10730> each) {
        int i = 0;
        for (class_1297 e : world.entities.values()) if (e instanceof class_10730 cow) each.accept(++i, cow);
    }

    /** One game tick: the server's, then the client's, then a frame with every cow drawn through the cow model. */
    public void tick() {
        // Server and client tick in turn on this one thread, whereas the game runs the integrated
        // server on a thread of its own, beside the client.
        server.tick();
        client.tick();
        double cx = player.x, cy = player.y + 1.62, cz = player.z;
        cows((i, cow) -> {
            class_10042 state = new class_10042();
            state.field_53325 = cow.x;
            state.field_53326 = cow.y;
            state.field_53327 = cow.z;
            state.field_53331 = (float) (cow.height * 0.85);
            state.field_53332 = (cow.x - cx) * (cow.x - cx) + (cow.y - cy) * (cow.y - cy) + (cow.z - cz) * (cow.z - cz);
            state.field_53457 = cow.method_6109();
            model.method_2819(state);
            poses.put(cow, new Object[] {model.angles(), danceState()});
        });
    }

    private static String pose(Object[] drawn) {
        if (drawn == null) return "not drawn yet";
        float[] a = (float[]) drawn[0];
        String phase = "none";
        try {
            if (drawn[1] != null) phase = String.valueOf(drawn[1].getClass().getField("phase").get(drawn[1]));
        } catch (ReflectiveOperationException e) {
            phase = "unknown";
        }
        return String.format("head %.2f %.2f, right leg %.2f %.2f %.2f, left leg %.2f %.2f %.2f, phase %s",
                a[0], a[1], a[2], a[3], a[4], a[5], a[6], a[7], phase);
    }

    /** The per-cow dance state that the mod's model mixin, if applied, holds for the cow drawn last. */
    private Object danceState() {
        try {
            return DANCE_STATE == null ? null : DANCE_STATE.get(model);
        } catch (IllegalAccessException e) {
            return null;
        }
    }
}
