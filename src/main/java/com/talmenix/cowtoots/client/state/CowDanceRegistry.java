package com.talmenix.cowtoots.client.state;

import com.talmenix.cowtoots.client.CowTootsClient;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10042;

/** Tracks per-cow dance state on the client and matches them to entities via position. */
@Environment(EnvType.CLIENT)
public final class CowDanceRegistry {
    /** Simple per-cow state used by the renderer. */
    @Environment(EnvType.CLIENT)
    public static final class State {
        public int phase = 0;
        public int phaseStartTicks = 0;
        public int clapLastSpawnTick = -1;
        public int squareStartTick = 0;

        double lastX, lastZ;
        int lastSeenTick;

        // Reset timers and phase
        public void reset() { phaseStartTicks = 0; squareStartTick = 0; clapLastSpawnTick = -1; phase = 0; }
    }

    // All known cow states (client-side only)
    private static final Map<Long, State> STATES = new HashMap<>();
    private static long NEXT_ID = 1L;

    // Match a state near this radius to a live cow
    private static final double CAPTURE_RADIUS_SQ = 4.0; // 2 blocks
    // A state already matched this tick belongs to the cow seen there; only a cow within this of it
    // (the same cow, drawn again) matches it again, so a cow beside it gets its own
    private static final double SAME_TICK_RADIUS_SQ = 0.25; // half a block
    // Forget entries we haven't seen for a bit
    private static final int TTL_TICKS = 200; // ~10s

    private static int nowTicks() { return (int) Math.floor(CowTootsClient.getClientTicks()); }

    // Find nearest state within radius; cheap and fine for modest cow counts
    private static long findNearest(double x, double z, int now) {
        // Key 0 means no match. Ids come from pre-incrementing NEXT_ID from 1, so real keys start
        // at 2 and never equal it.
        long bestKey = 0L; double bestD2 = Double.MAX_VALUE;
        for (Map.Entry<Long, State> e : STATES.entrySet()) {
            State s = e.getValue();
            // Expired entries are skipped here even if prune has not removed them yet.
            if (now - s.lastSeenTick > TTL_TICKS) continue;
            double dx = x - s.lastX, dz = z - s.lastZ; double d2 = dx*dx + dz*dz;
            if (s.lastSeenTick == now && d2 > SAME_TICK_RADIUS_SQ) continue;
            // Only the two horizontal coordinates are compared. For example, dx 1.5 and dz 1.2
            // give 3.69, which is within the 4.0 limit, so they match. The strict < keeps the
            // first entry found on a tie.
            if (d2 <= CAPTURE_RADIUS_SQ && d2 < bestD2) { bestD2 = d2; bestKey = e.getKey(); }
        }
        return bestKey;
    }

    /** Get or create the State that matches this cow’s position; also drops stale entries. */
    public static State lookup(class_10042 rs) {
        int now = nowTicks(); // client clock
        // Expiry happens only inside lookup, so stale states linger until some cow is looked up.
        prune(now); // lazy cleanup

        long key = findNearest(rs.field_53325, rs.field_53327, now); // try to find match
        State st;
        if (key == 0L) { // no match, create new
            st = new State();
            // Seeding from the first-seen coordinates gives a cow first seen at the same spot the
            // same phase and offset.
            long seed = Double.doubleToLongBits(rs.field_53325)*31 + Double.doubleToLongBits(rs.field_53327);
            Random r = new Random(seed ^ 0x9E3779B97F4A7C15L);
            // The phase is 0 to 5, and the start lands 0 to 119 ticks in the past, so cows spawned
            // together begin out of step.
            st.phase = r.nextInt(6); // random dance phase
            st.phaseStartTicks = now - r.nextInt(120); // random offset
            STATES.put(++NEXT_ID, st);
        } else { // matched existing
            st = STATES.get(key);
        }
        // Storing the latest position keeps a walking cow matched while it moves under 2 blocks
        // from one tick to the next.
        st.lastX = rs.field_53325; st.lastZ = rs.field_53327; st.lastSeenTick = now; // update last seen
        return st;
    }

    private static void prune(int now) {
        Iterator<Map.Entry<Long, State>> it = STATES.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, State> e = it.next();
            if (now - e.getValue().lastSeenTick > TTL_TICKS) it.remove();
        }
    }

    private CowDanceRegistry() {}
}
