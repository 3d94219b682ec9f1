/*
 * Freezes the cows around a player on request and later thaws them, and makes cows near any player
 * give off particle puffs at random intervals. A client toggle packet starts or stops a per-player
 * Session. Starting a session zeroes each cow's speed and tags the cow. Stopping it restores the
 * speed saved in the session and removes the tags. The end-of-tick hook drops cows that vanished,
 * stops sessions whose player is gone or that have run AUTO_STOP_TICKS, and then runs the toot
 * scheduler. All state lives in static maps keyed by UUID, and the packet handler moves its work
 * onto the server thread with server.execute before it touches them.
 */
package com.talmenix.cowtoots;

import com.talmenix.cowtoots.net.StartDanceS2CPayload;
import com.talmenix.cowtoots.net.StopDanceS2CPayload;
import com.talmenix.cowtoots.net.ToggleC2SPayload;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_10730;
import net.minecraft.class_1297;
import net.minecraft.class_1324;
import net.minecraft.class_2170;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4140;
import net.minecraft.class_5134;
import net.minecraft.server.MinecraftServer;

public class CowTootsMod implements ModInitializer {

    // ====== Freeze/Thaw tuning ======
    private static final int RADIUS = 16;                  // freeze radius
    /**
     * Limits only the cows newly frozen in one start; the room left is CAP minus the cows already
     * in the session.
     */
    private static final int CAP = 32;                     // max cows per session
    /**
     * At 20 ticks per second this is 2400 ticks, checked each tick against Session.startedAt.
     */
    private static final int AUTO_STOP_TICKS = 20 * 120;   // 2 minutes
    /**
     * Minimum gap between two accepted toggles of one player, measured from the last accepted one;
     * a rejected press does not move it.
     */
    private static final int DEBOUNCE_TICKS = 60;          // 3s debounce per player
    private static final int TRANSITION_LOCK_TICKS = 8;    // micro-lock to prevent stacking

    // ====== Toot tuning ======
    private static final long TOOT_INTERVAL_TICKS = 8000L; // base interval; jitter adds up to the same again
    /**
     * tickCowToots works only on ticks divisible by this, so a toot fires up to 19 ticks after its
     * scheduled tick.
     */
    private static final int TOOT_CHECK_INTERVAL = 20;     // evaluate every 20 ticks (~1s)
    /**
     * These are half-widths of the scan box, so the box spans 64 blocks across horizontally and 32
     * vertically around each player.
     */
    private static final double TOOT_RADIUS_HORIZONTAL = 32.0;
    private static final double TOOT_RADIUS_VERTICAL = 16.0;
    /**
     * Per-player limit on cows passed to maybeToot in one check; a cow in range of two players is
     * visited twice, but its new schedule stops a second toot in the same tick.
     */
    private static final int TOOT_CAP = 32;

    // ====== Dead-cow map cleanup tuning ======
    // Remove dead/unloaded entries from NEXT_TOOT_TICK once per Minecraft day (24000 ticks).
    private static final long TOOT_MAP_CLEAN_INTERVAL = 24000L;
    /**
     * Tick of the last cleanup; it is reset to 0 on server stop, so the first cleanup runs on the
     * first check at or after tick 24000.
     */
    private static long lastTootCleanupTick = 0;

    // ====== Markers ======
    private static final String FROZEN_TAG = "cowtoots_frozen";
    /**
     * The player's UUID follows this prefix, so each cow records which player's session may adopt
     * it or thaw it.
     */
    private static final String OWNER_PREFIX = "cowtoots_owner:";
    private static String ownerTag(UUID id) { return OWNER_PREFIX + id; }
    /** The speed tag ends with the cow's speed before freezing, so a session that adopts it can restore it. */
    private static final String SPEED_PREFIX = "cowtoots_speed:";

    // ====== State ======
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();
    private static final Map<UUID, Long> LAST_TOGGLE_TICK = new HashMap<>();
    private static final Map<UUID, Long> TRANSITION_LOCK_UNTIL = new HashMap<>();
    // Per-cow next toot tick (server time). Initialized on first sight.
    private static final Map<UUID, Long> NEXT_TOOT_TICK = new HashMap<>();

    @Override
    public void onInitialize() {
        // Networking
        PayloadTypeRegistry.playC2S().register(ToggleC2SPayload.ID, ToggleC2SPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(StopDanceS2CPayload.ID, StopDanceS2CPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(StartDanceS2CPayload.ID, StartDanceS2CPayload.CODEC);

        // C2S: start/stop
        ServerPlayNetworking.registerGlobalReceiver(ToggleC2SPayload.ID, (payload, ctx) -> {
            class_3222 player = ctx.player();
            MinecraftServer server = ctx.server();
            server.execute(() -> {
                // Server tick count, the clock for every stamp kept in the maps.
                long now = server.method_3780();
                Long lockUntil = TRANSITION_LOCK_UNTIL.get(player.method_5667());
                if (lockUntil != null && now < lockUntil) {
                    player.method_7353(class_2561.method_43470("💨"), true);
                    return;
                }
                Long last = LAST_TOGGLE_TICK.get(player.method_5667());
                if (last != null && (now - last) < DEBOUNCE_TICKS) {
                    player.method_7353(class_2561.method_43470("💨"), true);
                    return;
                }
                // Both stamps are written before the start or stop outcome is known, so even a
                // start that finds no cows blocks the next press for DEBOUNCE_TICKS.
                TRANSITION_LOCK_UNTIL.put(player.method_5667(), now + TRANSITION_LOCK_TICKS);
                LAST_TOGGLE_TICK.put(player.method_5667(), now);

                Session s = SESSIONS.get(player.method_5667());
                if (s == null) {
                    // start
                    s = new Session(player, now);
                    // Freezes free cows and adopts cows that still carry this player's tags from
                    // an earlier session; only the new freezes are counted.
                    int added = freezeNearbyForPlayer(player, s, player.method_51469());
                    if (added <= 0) {
                        player.method_7353(class_2561.method_43470("🐄🚫"), true); // no cows to freeze
                        // With nothing newly frozen, the session is still kept if adoption filled
                        // it; otherwise it is dropped and no start packet is sent.
                        if (s.frozen.isEmpty()) return;
                    }
                    SESSIONS.put(player.method_5667(), s);
                    ServerPlayNetworking.send(player, new StartDanceS2CPayload());
                    player.method_7353(class_2561.method_43470("🐄🎸"), true);
                } else {
                    // stop
                    stopSession(server, s, true);
                }
            });
        });

        // Tick loop for toggle sessions + cow toots
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            long now = server.method_3780();

            // Maintain active toggle sessions
            if (!SESSIONS.isEmpty()) {
                // Stops are collected first because stopSession removes entries from SESSIONS,
                // which would break the loop over its values.
                Set<UUID> toStop = new HashSet<>();
                for (Session s : SESSIONS.values()) {
                    class_3222 p = server.method_3760().method_14602(s.playerId);
                    // A player that can't be looked up, or for whom method_5805 is false, ends the
                    // session; if the player is offline, stopSession leaves the cows tagged.
                    if (p == null || !p.method_5805()) { toStop.add(s.playerId); continue; }

                    class_3218 sw = p.method_51469();
                    // Loops over a copy so ids can be removed from s.frozen inside the loop; an id
                    // that no longer resolves to a cow, or whose cow fails either check, is
                    // dropped together with its saved speed.
                    for (UUID id : new HashSet<>(s.frozen)) {
                        class_1297 e = sw.method_66347(id);
                        if (!(e instanceof class_10730 cow) || !cow.method_5805() || cow.method_31481()) {
                            s.frozen.remove(id);
                            s.originalSpeed.remove(id);
                        }
                    }
                    // For example, a session started at tick 1000 is stopped on the first tick at
                    // or after 3400.
                    if ((now - s.startedAt) >= AUTO_STOP_TICKS) toStop.add(s.playerId);
                }
                for (UUID pid : toStop) {
                    Session s = SESSIONS.get(pid);
                    if (s != null) stopSession(server, s, false);
                }
            }

            // Cows near players emit occasional toots
            tickCowToots(server, now);
        });

        // Disconnects stop sessions
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            class_3222 p = handler.field_14140;
            Session s = SESSIONS.get(p.method_5667());
            // Passes explicit=false; the stop packet goes out only if the player can still be
            // looked up.
            if (s != null) stopSession(server, s, false);
        });

        // The next server counts its ticks from zero again, so the stamps of this one are dropped
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            LAST_TOGGLE_TICK.clear();
            TRANSITION_LOCK_UNTIL.clear();
            NEXT_TOOT_TICK.clear();
            lastTootCleanupTick = 0;
        });

        // /cowtoots stop
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                dispatcher.register(class_2170.method_9247("cowtoots").requires(src -> src.method_9259(2))
                        .then(class_2170.method_9247("stop").executes(ctx -> {
                            MinecraftServer server = ctx.getSource().method_9211();
                            int stopped = 0;
                            // Loops over a copy of the keys because stopSession removes each entry
                            // from SESSIONS.
                            for (UUID pid : new HashSet<>(SESSIONS.keySet())) {
                                Session s = SESSIONS.get(pid);
                                if (s != null) { stopSession(server, s, false); stopped++; }
                            }
                            final int result = stopped;
                            ctx.getSource().method_9226(() -> class_2561.method_43470("CowToots: stopped " + result + " active session(s)."), false);
                            // The command result is the number of sessions stopped.
                            return result;
                        }))
                )
        );
    }

    // ===== Helpers =====

    private static int freezeNearbyForPlayer(class_3222 player, Session s, class_3218 world) {
        double x = player.method_23317();
        double y = player.method_23318();
        double z = player.method_23321();
        // A cube with 32-block sides centred on the player's position.
        class_238 box = new class_238(x - RADIUS, y - RADIUS, z - RADIUS, x + RADIUS, y + RADIUS, z + RADIUS);

        // Math.max keeps the room left under CAP from going negative.
        int limit = Math.max(0, CAP - s.frozen.size());
        if (limit == 0) { player.method_7353(class_2561.method_43470("💨"), true); return 0; }

        String mine = ownerTag(s.playerId);
        int count = 0;

        for (var cow : world.method_8390(
                class_10730.class, box,
                c -> !c.method_6109()
        )) {
            // Stops once limit cows have been newly frozen; adopted cows do not raise count.
            if (count >= limit) break;

            boolean frozen = cow.method_5752().contains(FROZEN_TAG);
            // Skips cows frozen by another player; frozen cows that carry this player's owner tag
            // are adopted along with the speed stored in their speed tag.
            if (frozen) {
                if (cow.method_5752().contains(mine)) {
                    s.frozen.add(cow.method_5667());
                    // Parses the text after SPEED_PREFIX back into the saved speed; the tag was
                    // written from a double, so parsing gives that same value back.
                    for (String t : cow.method_5752())
                        if (t.startsWith(SPEED_PREFIX)) s.originalSpeed.put(cow.method_5667(), Double.valueOf(t.substring(SPEED_PREFIX.length())));
                }
                continue;
            }
            if (safeFreezeCow(s, cow)) count++;
        }
        return count;
    }

    private static boolean safeFreezeCow(Session s, class_10730 cow) {
        class_1324 inst = cow.method_5996(class_5134.field_23719);
        // The speed is saved only once per cow, because saving it again after freezing would
        // record the zeroed value.
        if (inst != null && !s.originalSpeed.containsKey(cow.method_5667())) {
            s.originalSpeed.put(cow.method_5667(), inst.method_6201());
            // The speed is also kept as a tag so it outlives the session; a base of 0.2, for
            // example, gives the tag cowtoots_speed:0.2.
            cow.method_5780(SPEED_PREFIX + inst.method_6201());
        }

        // Kill AI motion
        cow.method_18800(0,0,0);
        cow.method_6100(false);
        cow.method_5942().method_6340();

        // Clear movement-related AI memories
        var brain = cow.method_18868();
        brain.method_18875(class_4140.field_18445);
        brain.method_18875(class_4140.field_18448);
        brain.method_18875(class_4140.field_22355);
        brain.method_18875(class_4140.field_18447);
        brain.method_18875(class_4140.field_22357);

        // Zero speed reversibly
        if (inst != null) inst.method_6192(0.0);

        // Mark frozen + owner
        cow.method_5780(FROZEN_TAG);
        cow.method_5780(ownerTag(s.playerId));

        // Always returns true, so freezeNearbyForPlayer counts every call.
        s.frozen.add(cow.method_5667());
        return true;
    }

    /**
     * Reverses safeFreezeCow: stops motion, clears the memories, restores the saved speed if one
     * exists and removes the tags.
     */
    private static void safeThawCow(Session s, class_10730 cow) {
        // Kill motion
        cow.method_18800(0,0,0);
        cow.method_5942().method_6340();

        // Clear stale AI memories
        var brain = cow.method_18868();
        brain.method_18875(class_4140.field_18445);
        // Unlike freezing, thawing also clears field_18446.
        brain.method_18875(class_4140.field_18446);
        brain.method_18875(class_4140.field_18448);
        brain.method_18875(class_4140.field_22355);
        brain.method_18875(class_4140.field_18447);
        brain.method_18875(class_4140.field_22357);

        class_1324 inst = cow.method_5996(class_5134.field_23719);
        // Removing the entry means a second thaw of the same cow restores nothing and removes no
        // speed tag.
        Double base = s.originalSpeed.remove(cow.method_5667());
        if (inst != null && base != null) inst.method_6192(base);

        cow.method_5738(FROZEN_TAG);
        cow.method_5738(ownerTag(s.playerId));
        // Rebuilds the tag text from the stored Double; Double.toString gives back the same text
        // that was written when freezing.
        if (base != null) cow.method_5738(SPEED_PREFIX + base);
        cow.method_5977(false);
    }

    private static void stopSession(MinecraftServer server, Session s, boolean explicit) {
        class_3222 p = server.method_3760().method_14602(s.playerId);
        class_3218 sw = p != null ? p.method_51469() : null;

        // If the player is offline, the cows are not thawed and keep their tags, but the session is
        // still removed; a later session by the same player adopts them again.
        if (sw != null) {
            // Looks each id up in the player's current world; ids that don't resolve to a cow
            // there are skipped and keep their tags.
            for (UUID id : Set.copyOf(s.frozen)) {
                class_1297 e = sw.method_66347(id);
                if (e instanceof class_10730 cow) {
                    safeThawCow(s, cow);
                }
            }
        }
        // The session is removed in every case, even when nothing was thawed.
        SESSIONS.remove(s.playerId);

        if (p != null) {
            ServerPlayNetworking.send(p, new StopDanceS2CPayload());
            p.method_7353(class_2561.method_43470("🐮💤"), true);
        }
    }

    // Toot scanning + emit
    private static void tickCowToots(MinecraftServer server, long nowTick) {
        // For example, tick 4020 scans and tick 4021 returns at once.
        if ((nowTick % TOOT_CHECK_INTERVAL) != 0) return;

        // For each world, scan around each player once per interval
        for (class_3218 world : server.method_3738()) {
            if (world == null) continue;
            for (class_3222 player : world.method_18456()) {
                double px = player.method_23317();
                double py = player.method_23318();
                double pz = player.method_23321();
                class_238 box = new class_238(px - TOOT_RADIUS_HORIZONTAL, py - TOOT_RADIUS_VERTICAL, pz - TOOT_RADIUS_HORIZONTAL,
                        px + TOOT_RADIUS_HORIZONTAL, py + TOOT_RADIUS_VERTICAL, pz + TOOT_RADIUS_HORIZONTAL);

                int checked = 0;
                for (var cow : world.method_8390(
                        class_10730.class,
                        box,
                        c -> !c.method_6109()
                )) {
                    // At most TOOT_CAP cows per player are visited in a check; cows past that
                    // point in the query order are not visited in this check.
                    if (checked >= TOOT_CAP) break;
                    maybeToot(world, cow, nowTick);
                    checked++;
                }
            }
        }

        // Periodic cleanup (once per day) remove dead/unloaded cows to prevent map growth
        if ((nowTick - lastTootCleanupTick) >= TOOT_MAP_CLEAN_INTERVAL) {
            cleanupDeadToots(server);
            lastTootCleanupTick = nowTick;
        }
    }


    private static void maybeToot(class_3218 world, class_10730 cow, long nowTick) {
        UUID id = cow.method_5667();
        // -1 marks a cow not yet seen; tick counts start at zero, so a real schedule is never
        // below 0.
        long scheduled = NEXT_TOOT_TICK.getOrDefault(id, -1L);

        // Initialize randomized first toot
        if (scheduled < 0) {
            // On first sight the cow is only scheduled, with the offset spreading first toots over
            // one interval; a cow seen at tick 1000 with offset 3000 toots on the first check at
            // or after 4000.
            long jitter = world.field_9229.method_39332(0, (int) TOOT_INTERVAL_TICKS);
            NEXT_TOOT_TICK.put(id, nowTick + jitter);
            return;
        }
        if (nowTick < scheduled) return;

        // Emit particles
        emitToot(world, cow);

        // Reschedule with jitter
        long jitter = world.field_9229.method_39332(0, (int) TOOT_INTERVAL_TICKS);
        // Later gaps are the base interval plus a fresh offset, so about 8000 to 16000 ticks; a
        // toot at 4000 with offset 500 schedules the next one for 12500.
        NEXT_TOOT_TICK.put(id, nowTick + TOOT_INTERVAL_TICKS + jitter);
    }

    private static void emitToot(class_3218 world, class_10730 cow) {
        double x = cow.method_23317();
        double y = cow.method_23323(0.5);
        double z = cow.method_23321();

        world.method_65096(
                class_2398.field_11203,
                x, y, z,
                6,
                0.2, 0.2, 0.2,
                0.01
        );
    }

    /**
     * Keeps an id only if some loaded world resolves it to a cow that passes both checks; if a
     * dropped cow is seen again, it gets a new random first toot.
     */
    private static void cleanupDeadToots(MinecraftServer server) {
        // Remove cows that are dead/unloaded from the map so it doesn't grow forever
        NEXT_TOOT_TICK.keySet().removeIf(uuid -> {
            // If we can find a live cow in any world, keep it; otherwise drop it
            for (class_3218 world : server.method_3738()) {
                class_1297 e = world.method_66347(uuid);
                if (e instanceof class_10730 cow &&
                        cow.method_5805() && !cow.method_31481()) {
                    return false; // keep
                }
            }
            // Not found in any world (or not a live cow) drop from map
            return true;
        });
    }

    // ===== Types =====

    private static class Session {
        final UUID playerId;
        final class_2960 worldId;
        /**
         * Ids of cows this session froze or adopted; the tick loop drops ids that stop resolving
         * to a cow that passes both checks.
         */
        final Set<UUID> frozen = new HashSet<>();
        /**
         * Base speed of each cow before freezing; safeThawCow removes the entry when it restores
         * the speed.
         */
        final Map<UUID, Double> originalSpeed = new HashMap<>();
        /**
         * Tick the session began, used for the auto-stop.
         */
        final long startedAt;
        Session(class_3222 p, long startedAt) {
            this.playerId = p.method_5667();
            this.worldId = p.method_51469().method_27983().method_29177();
            this.startedAt = startedAt;
        }
    }
}
