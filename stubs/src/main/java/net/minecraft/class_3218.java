// Stand-in for Minecraft's server world (class_3218): its loaded entities, players, random and particles.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.client.main.Main;

public class class_3218 {
    public final class_5819 field_9229;
    public final Map<UUID, class_1297> entities = new LinkedHashMap<>();
    private final class_5321 key;

    public class_3218(class_2960 id, long seed) {
        key = new class_5321(id);
        field_9229 = new class_5819(seed);
    }

    public void add(class_1297 e) { e.removed = false; entities.put(e.method_5667(), e); }
    public void remove(class_1297 e) { e.removed = true; entities.remove(e.method_5667()); }

    public class_1297 method_66347(UUID id) { return entities.get(id); }

    /** The entities of that class standing in the box that pass the predicate. */
    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (class_1297 e : entities.values()) {
            // Tests only the entity's position point, whereas the game picks entities whose
            // bounding box meets the box.
            if (type.isInstance(e) && box.contains(e.x, e.y, e.z) && predicate.test(type.cast(e))) found.add(type.cast(e));
        }
        return found;
    }

    public List<class_3222> method_18456() {
        List<class_3222> players = new ArrayList<>();
        for (class_1297 e : entities.values()) if (e instanceof class_3222 p) players.add(p);
        return players;
    }

    public void method_65096(class_2394 particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // Only prints one line; the game sends these particles to the clients of nearby players.
        Main.show(String.format("particles: %d %s at %.2f %.2f %.2f", count, particle, x, y, z));
    }

    public class_5321 method_27983() { return key; }
}
