/*
 * Drives the mod by typing lines into a fresh Game and checking three things: the tag sets from
 * method_5752, the speed attribute read by Game.speed, and the client's isDancing flag. Every
 * toggle path of the key-B press is covered: start, stop, refusal inside the lock window,
 * automatic stops, dead or absent entities, the level-2 stop command, the timed particle toot, the
 * daily cleanup, the 32-entity cap and ownership of tagged entities. Each test builds its own
 * Game, whose constructor clears the static maps and non-final primitives of the mod classes, so
 * no test depends on another's leftovers.
 */
package com.talmenix.cowtoots;

import static com.talmenix.cowtoots.Game.speed;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talmenix.cowtoots.client.CowTootsClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.class_10730;
import net.minecraft.class_4140;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

class CowTootsModTest {
    /**
     * Game.bar compares whole action-bar lists, so order and repeats matter; the leading line
     * appears only after a key press, since the automatic and quit stops below show just the
     * repeated pair.
     */
    private static final List<String> STARTED = List.of("💨", "🐄🎸", "🐄🎸");
    private static final List<String> STOPPED = List.of("💨", "🐮💤", "🐮💤");
    /**
     * A refused press shows the leading line twice, and the tests check that nothing changed.
     */
    private static final List<String> REFUSED = List.of("💨", "💨");

    /**
     * The state a stop must leave: no tags, speed back to 0.2 and aiDisabled false; 0.2 is the
     * value the start saved in its cowtoots_speed:0.2 tag.
     */
    private static void assertThawed(class_10730 cow) {
        assertEquals(Set.of(), cow.method_5752());
        assertEquals(0.2, speed(cow));
        assertFalse(cow.aiDisabled);
    }

    // ===== Jobs =====

    @Test
    void bFreezesAndTagsNearbyAdultCowsAndStartsTheDance() {
        Game g = new Game();
        // Two adults in reach and one calf at 1 64 1, also in reach, which must stay untouched.
        g.run("cow 3 64 0", "cow -4 64 2", "calf 1 64 1");
        class_10730 cow = g.cows().get(0);
        // A target on method_5942's object and an entry in method_18868's memories are planted so
        // the asserts below can see the start clear both.
        cow.method_5942().target = new double[] {9, 64, 9};
        cow.method_18868().memories.put(class_4140.field_18445, "somewhere");
        assertEquals(STARTED, g.bar("key B", "tick 5"));
        for (class_10730 adult : g.cows().subList(0, 2)) {
            // Each frozen adult carries the frozen marker, the owner tag that Game.owner builds
            // from the player's id, and the speed to restore later.
            assertEquals(Set.of("cowtoots_frozen", g.owner(), "cowtoots_speed:0.2"), adult.method_5752());
            assertEquals(0.0, speed(adult));
        }
        assertNull(cow.method_5942().target);
        assertTrue(cow.method_18868().memories.isEmpty());
        // The calf gets no tags and keeps speed 0.2, so the start skips calves even inside its
        // reach.
        assertEquals(Set.of(), g.cows().get(2).method_5752());
        assertEquals(0.2, speed(g.cows().get(2)));
        assertTrue(CowTootsClient.isDancing());
    }

    @Test
    void bAgainThawsTheCowsAndStopsTheDance() {
        Game g = new Game();
        // The 60 ticks after the start put the second press outside the refusal window.
        g.run("cow 3 64 0", "cow -4 64 2", "key B", "tick 60");
        assertEquals(STOPPED, g.bar("key B", "tick 5"));
        g.cows().forEach(CowTootsModTest::assertThawed);
        assertFalse(CowTootsClient.isDancing());
    }

    @Test
    void togglesWithin60TicksAreRefused() {
        Game g = new Game();
        // Started at tick 1; refused at tick 6 (inside the 8-tick lock), taken at tick 61.
        g.run("cow 3 64 0", "key B", "tick 5");
        // A press two ticks into the window is refused and leaves the dance running and the entity
        // at speed 0.
        assertEquals(REFUSED, g.bar("key B", "tick 2"));
        assertTrue(CowTootsClient.isDancing());
        assertEquals(0.0, speed(g.cows().get(0)));
        // 5 + 2 + 53 = 60 ticks after the first press, this press is accepted and stops the
        // session.
        assertEquals(STOPPED, g.bar("tick 53", "key B", "tick 2"));

        // A start with nothing to freeze still counts: a toggle 59 ticks later is refused.
        Game h = new Game();
        // With only a calf near, the start shows a distinct second line and freezes nothing.
        assertEquals(List.of("💨", "🐄🚫"), h.bar("calf 1 64 1", "key B", "tick 2"));
        // 2 + 57 = 59 ticks after that start, the press is still refused, and the cow spawned
        // meanwhile gets no tags.
        assertEquals(REFUSED, h.bar("cow 3 64 0", "tick 57", "key B", "tick 2"));
        assertEquals(Set.of(), h.cows().get(1).method_5752());
        // Two more ticks carry it past the window, and the same press now starts normally.
        assertEquals(List.of("💨", "🐄🎸", "🐄🎸"), h.bar("key B", "tick 2"));

        // A world opened after leaving one in the same game counts its ticks from 0 again.
        Game k = new Game();
        // The quit leaves k's world; the Main built next reuses the same static state, because
        // only Game's constructor clears it.
        k.run("cow 3 64 0", "tick 500", "key B", "tick 2", "quit");
        List<String> seen = new ArrayList<>();
        Main next = new Main(seen::add);
        for (String line : List.of("cow 3 64 0", "key B", "tick 2")) next.run(line);
        // Raw output is read here because Game.bar is not in use; a full start set shows that the
        // lock from k's session at tick 500 does not refuse the new world's first press.
        assertEquals(List.of("action bar: 💨", "action bar: 🐄🎸", "action bar: 🐄🎸"), seen);
    }

    @Test
    void sessionStopsItself2400TicksAfterItsStart() {
        Game g = new Game();
        // The start plus 2400 ticks still shows only the start messages.
        assertEquals(STARTED, g.bar("cow 3 64 0", "key B", "tick 2400"));
        // The stop arrives one tick later without the leading line, since no key was pressed.
        assertEquals(List.of("🐮💤", "🐮💤"), g.bar("tick 1"));
        assertThawed(g.cows().get(0));
        assertFalse(CowTootsClient.isDancing());
    }

    @Test
    void sessionStopsWhenThePlayerLeavesOrDies() {
        Game g = new Game();
        g.run("cow 3 64 0", "key B", "tick 5");
        // Quitting alone stops the session and shows the stop line once.
        assertEquals(List.of("🐮💤"), g.bar("quit"));
        assertThawed(g.cows().get(0));

        Game h = new Game();
        h.run("cow 3 64 0", "key B", "tick 5");
        // Setting alive to false on main.player is enough; the stop shows on the next tick.
        h.main.player.alive = false;
        assertEquals(List.of("🐮💤", "🐮💤"), h.bar("tick 1"));
        assertThawed(h.cows().get(0));
    }

    @Test
    void deadOrUnloadedCowsAreDroppedFromTheSession() {
        Game g = new Game();
        g.run("cow 3 64 0", "cow 4 64 0", "cow 5 64 0", "key B", "tick 5");
        List<class_10730> cows = g.cows();
        // One entity dies and another is removed from the world for one tick and then returns.
        cows.get(0).alive = false;
        g.main.world.remove(cows.get(1));
        g.run("tick 1");
        g.main.world.add(cows.get(1));
        // Sixty ticks clear the lock window before the stop press.
        assertEquals(STOPPED, g.bar("tick 60", "key B", "tick 2"));
        // The dead entity and the one that was away keep all three tags: they were dropped from
        // the session, so the stop did not restore them.
        assertEquals(Set.of("cowtoots_frozen", g.owner(), "cowtoots_speed:0.2"), cows.get(0).method_5752());
        assertEquals(Set.of("cowtoots_frozen", g.owner(), "cowtoots_speed:0.2"), cows.get(1).method_5752());
        // Only the entity that stayed in the session is thawed.
        assertThawed(cows.get(2));
        // The next start adopts the cow that was away, and its stop gives back the cow's speed.
        g.run("tick 60", "key B", "tick 60", "key B", "tick 2");
        assertThawed(cows.get(1));
    }

    @Test
    void stopCommandNeedsLevel2AndStopsEverySession() {
        Game g = new Game();
        g.run("cow 3 64 0", "key B", "tick 5");
        // Below level 2 the command is reported as unknown, and the dance keeps running.
        assertEquals(List.of("Unknown command: cowtoots stop"), g.run("/cowtoots stop"));
        assertTrue(CowTootsClient.isDancing());
        // After op 2 the same command stops the session; the feedback counts sessions, here 1.
        assertEquals(List.of("action bar: 🐮💤", "feedback: CowToots: stopped 1 active session(s)."), g.run("op 2", "/cowtoots stop"));
        assertThawed(g.cows().get(0));
        g.run("tick 1");
        assertFalse(CowTootsClient.isDancing());
    }

    @Test
    void cowsNearPlayersTootOnSchedule() {
        Game g = new Game();
        // Near adult, calf and an adult 40 blocks away; only the near adult's position may appear
        // in the particle lines.
        g.run("cow 3 64 0", "calf 1 64 1", "cow 40 64 0");
        List<Integer> toots = new ArrayList<>();
        // 24040 = 24000 + 40 ticks, enough for every expected toot gap to be seen at least once.
        for (int t = 1; t <= 24040; t++) {
            List<String> out = g.run("tick 1");
            if (!out.isEmpty()) {
                // y is 64.70, 0.7 above the cow's 64.
                assertEquals(List.of("particles: 6 minecraft:poof at 3.00 64.70 0.00"), out);
                toots.add(t);
            }
        }
        // First seen at tick 20; checks run every 20 ticks.
        assertTrue(toots.get(0) >= 20 && toots.get(0) <= 8040, toots::toString);
        for (int i = 1; i < toots.size(); i++) {
            int gap = toots.get(i) - toots.get(i - 1);
            // Consecutive toots lie 8000 to 16020 ticks apart; 16020 = 16000 + one 20-tick check
            // period.
            assertTrue(gap >= 8000 && gap <= 16020, toots::toString);
        }
    }

    @Test
    void dailyCleanupForgetsUnloadedCows() {
        Game g = new Game();
        // Twenty ticks let the first check see the cow before it is removed.
        g.run("cow 3 64 0", "tick 20");
        class_10730 cow = g.cows().get(0);
        g.main.world.remove(cow);
        // 20 + 23980 = 24000 ticks in all while the cow is away.
        g.run("tick 23980");
        g.main.world.add(cow);
        // Forgotten at tick 24000, so it is seen afresh and not tooted at once for its old, past slot.
        assertEquals(List.of(), g.run("tick 20"));
    }

    // ===== Rules =====

    @Test
    void startTakesAtMost32Cows() {
        Game g = new Game();
        // 40 cows on an 8 by 5 grid: x is i % 8 and z is i / 8, so i = 13 gives 5 64 1.
        for (int i = 0; i < 40; i++) g.run("cow " + (i % 8) + " 64 " + (i / 8));
        g.run("key B", "tick 5");
        // Exactly 32 are at speed 0.0 and exactly 32 carry the owner tag, so 8 are left alone.
        assertEquals(32, g.cows().stream().filter(c -> speed(c) == 0.0).count());
        assertEquals(32, g.cows().stream().filter(c -> c.method_5752().contains(g.owner())).count());
    }

    @Test
    void ownTaggedCowsAreAdoptedAndOtherOwnersCowsNeverTaken() {
        Game g = new Game();
        g.run("cow 3 64 0", "cow -3 64 0");
        class_10730 mine = g.cows().get(0), theirs = g.cows().get(1);
        // mine already carries this player's frozen and owner tags; theirs carries another
        // owner's.
        mine.method_5780("cowtoots_frozen");
        mine.method_5780(g.owner());
        theirs.method_5780("cowtoots_frozen");
        theirs.method_5780("cowtoots_owner:someone-else");
        // The extra second line is the one the calf-only start above shows.
        assertEquals(List.of("💨", "🐄🚫", "🐄🎸", "🐄🎸"), g.bar("key B", "tick 5"));
        assertEquals(STOPPED, g.bar("tick 60", "key B", "tick 2"));
        assertEquals(Set.of(), mine.method_5752());
        // theirs keeps its foreign tags and never got a cowtoots_speed tag, so no start or stop
        // changed it.
        assertEquals(Set.of("cowtoots_frozen", "cowtoots_owner:someone-else"), theirs.method_5752());
    }
}
