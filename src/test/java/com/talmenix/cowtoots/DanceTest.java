/*
 * Checks the client dance animation through the same Game helper by reading the pose output: each
 * entity's head and leg angles and its dance phase. dance() starts a dance next to one cow and
 * records one Frame per tick, holding the phase and only the client particle lines; the
 * phase-timing and clap tests walk those frames. The last test calls CowDanceRegistry.lookup
 * directly with class_10042 objects placed at chosen coordinates, to check that states are matched
 * by position and dropped once unseen long enough.
 */
package com.talmenix.cowtoots;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.talmenix.cowtoots.client.state.CowDanceRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_10042;
import org.junit.jupiter.api.Test;

class DanceTest {
    /**
     * The pose text of an entity that is not being posed: every angle zero.
     */
    private static final String NORMAL = "head 0.00 0.00, right leg 0.00 0.00 0.00, left leg 0.00 0.00 0.00";

    /** One cow's pose line: its angles, or with phase its dance phase. */
    private static String pose(Game g, int cow, boolean phase) {
        String line = g.run("pose").get(cow);
        int at = line.indexOf(", phase ");
        // The phase is everything after ", phase " (8 characters); the angles lie between the
        // first ": " and that marker, so "x: head 1 2, phase 3" gives "3" or "head 1 2".
        return phase ? line.substring(at + 8) : line.substring(line.indexOf(": ") + 2, at);
    }

    private record Frame(String phase, List<String> particles) {}

    /** Starts the dance with one cow near, then records each tick's phase and client particles. */
    private static List<Frame> dance(int ticks) {
        Game g = new Game();
        g.run("cow 3 64 0", "key B", "tick 1");
        List<Frame> frames = new ArrayList<>();
        for (int i = 0; i < ticks; i++) {
            // Only client particle lines are kept, so the plain "particles:" lines from the toot
            // schedule do not count.
            List<String> particles = g.run("tick 1").stream().filter(s -> s.startsWith("client particle: ")).toList();
            frames.add(new Frame(pose(g, 0, true), particles));
        }
        return frames;
    }

    // ===== Job =====

    @Test
    void dancingCowsArePosedByTheDance() {
        Game g = new Game();
        g.run("cow 3 64 0", "tick 1");
        assertEquals(NORMAL, pose(g, 0, false));
        g.run("key B", "tick 5");
        String first = pose(g, 0, false);
        g.run("tick 3");
        // Two samples three ticks apart differ, so the pose moves rather than holding a fixed
        // offset.
        assertNotEquals(NORMAL, first);
        assertNotEquals(first, pose(g, 0, false));
    }

    // ===== Rules =====

    @Test
    void phasesLoopInOrderWithTheirDurations() {
        List<String> runs = new ArrayList<>();
        String last = null;
        int length = 0;
        for (Frame f : dance(640)) {
            // Run-length encodes the phases; phases 0, 0, 1 give "0x2" and leave 1 as the pending
            // run.
            if (f.phase().equals(last)) { length++; continue; }
            if (last != null) runs.add(last + "x" + length);
            last = f.phase();
            length = 1;
        }
        // 50 + 120 + 50 + 200 + 50 + 160 = 630, so of 640 frames the last 10 start phase 0 again;
        // they stay the pending run, checked next.
        assertEquals(List.of("0x50", "1x120", "2x50", "3x200", "4x50", "5x160"), runs);
        assertEquals("0", last);
    }

    @Test
    void clapsSpawnHeartsOnTheContactTickAndTheMiddleOneDust() {
        List<Frame> frames = dance(200);
        // Phase 0 lasts 50 frames, so frame 50 is the first frame of the clap phase.
        int clapStart = 50;
        assertEquals("1", frames.get(clapStart).phase());
        List<Integer> ticks = new ArrayList<>();
        for (int i = 0; i < frames.size(); i++) if (!frames.get(i).particles().isEmpty()) ticks.add(i - clapStart);
        // Particles come 5, 45 and 85 frames into phase 1, one clap every 40 frames, all inside
        // its 120 frames.
        assertEquals(List.of(5, 45, 85), ticks);
        for (int clap = 0; clap < 3; clap++) {
            List<String> p = frames.get(clapStart + ticks.get(clap)).particles();
            assertEquals(6, p.stream().filter(s -> s.contains("minecraft:heart")).count());
            // Only the middle clap adds 12 dust particles to its 6 hearts.
            assertEquals(clap == 1 ? 12 : 0, p.stream().filter(s -> s.contains("minecraft:dust")).count());
        }
    }

    @Test
    void farCowsCalvesAndStoppedDancesKeepTheNormalPose() {
        Game g = new Game();
        // The cow at 20 64 0 is an adult like the posed one, so distance alone keeps it at NORMAL.
        g.run("cow 3 64 0", "cow 20 64 0", "calf 1 64 1", "key B", "tick 5");
        assertNotEquals(NORMAL, pose(g, 0, false));
        assertEquals(NORMAL, pose(g, 1, false));
        assertEquals(NORMAL, pose(g, 2, false));

        g.run("tick 60", "key B", "tick 2");
        for (int cow = 0; cow < 3; cow++) assertEquals(NORMAL, pose(g, cow, false));

        // The next dance starts afresh: a whole first phase.
        g.run("tick 60", "key B", "tick 2", "tick 49");
        assertEquals("0", pose(g, 0, true));
        g.run("tick 1");
        assertEquals("1", pose(g, 0, true));
    }

    @Test
    void registryMatchesCowsByPlaceAndForgetsUnseenOnes() {
        Game g = new Game();
        // Lookups at x 3 and x 10 in the same tick create two separate states.
        CowDanceRegistry.State a = CowDanceRegistry.lookup(at(3, 0)), b = CowDanceRegistry.lookup(at(10, 0));
        assertNotSame(a, b);
        g.run("tick 1");
        // Moved 1.5 along x and 0.9 along z one tick later, the lookup still finds a.
        assertSame(a, CowDanceRegistry.lookup(at(4.5, 0.9)));
        // A cow beside it, drawn in the same tick, gets its own state.
        assertNotSame(a, CowDanceRegistry.lookup(at(6, 0.9)));
        g.run("tick 1");
        assertSame(a, CowDanceRegistry.lookup(at(4.5, 0.9)));
        // a was last seen at tick 2, b at tick 0: 200 ticks later only b is gone.
        g.run("tick 200");
        assertSame(a, CowDanceRegistry.lookup(at(4.5, 0.9)));
        assertNotSame(b, CowDanceRegistry.lookup(at(10, 0)));
    }

    /**
     * Builds a class_10042 with its three coordinate fields set; y is fixed at 64, level with the
     * test cows.
     */
    private static class_10042 at(double x, double z) {
        class_10042 state = new class_10042();
        state.field_53325 = x;
        state.field_53326 = 64;
        state.field_53327 = z;
        return state;
    }
}
