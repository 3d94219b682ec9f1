package com.talmenix.cowtoots;

import com.talmenix.cowtoots.client.CowTootsClient;
import com.talmenix.cowtoots.client.state.CowDanceRegistry;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_10730;
import net.minecraft.class_1297;
import net.minecraft.class_5134;
import net.minecraft.client.main.Main;

/**
 * The stand-in game as the start command runs it. The mod's static state is cleared first, as a
 * fresh start of the game would have it, since the tests share one JVM.
 */
final class Game {
    final List<String> seen = new ArrayList<>();
    final Main main;

    Game() {
        for (Class<?> c : List.of(CowTootsMod.class, CowTootsClient.class, CowDanceRegistry.class)) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers())) continue;
                try {
                    f.setAccessible(true);
                    if (f.get(null) instanceof Map<?, ?> m) m.clear();
                    else if (f.getType().isPrimitive() && !Modifier.isFinal(f.getModifiers()))
                        f.set(null, Array.get(Array.newInstance(f.getType(), 1), 0));
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
        KeyBindingHelper.BINDINGS.forEach(b -> b.presses = 0);
        main = new Main(seen::add);
    }

    /** Types the lines; returns what they showed. */
    List<String> run(String... lines) {
        int from = seen.size();
        for (String line : lines) main.run(line);
        return List.copyOf(seen.subList(from, seen.size()));
    }

    /** Types the lines; returns the action-bar messages they showed. */
    List<String> bar(String... lines) {
        return run(lines).stream().filter(s -> s.startsWith("action bar: ")).map(s -> s.substring(12)).toList();
    }

    List<class_10730> cows() {
        List<class_10730> cows = new ArrayList<>();
        for (class_1297 e : main.world.entities.values()) if (e instanceof class_10730 cow) cows.add(cow);
        return cows;
    }

    String owner() { return "cowtoots_owner:" + main.player.method_5667(); }

    static double speed(class_10730 cow) { return cow.method_5996(class_5134.field_23719).method_6201(); }
}
