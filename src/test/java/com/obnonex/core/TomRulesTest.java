/*
 * Samples TomActs.choose many times with fixed seeds to collect the acts a situation can yield. It
 * also drives TomAmbush by hand, one step call at a time, to check arming, waiting, refunds and
 * the round trip of its fx string.
 */
package com.obnonex.core;

import static org.junit.jupiter.api.Assertions.*;

import java.util.EnumSet;
import java.util.Random;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** Which of Tom's acts fit a situation, and when the ambush may fire. */
class TomRulesTest {

    /**
     * A fixed seed keeps the set the same on every run; null draws are skipped, so the set holds
     * only acts that actually came up in 4000 tries.
     */
    private static Set<TomActs.Act> drawn(HorrorProfile p, TomActs.Situation sit) {
        Set<TomActs.Act> out = EnumSet.noneOf(TomActs.Act.class);
        Random rnd = new Random(7);
        for (int i = 0; i < 4000; i++) {
            TomActs.Act a = TomActs.choose(p, sit, rnd);
            if (a != null) out.add(a);
        }
        return out;
    }

    @Test
    void actsFollowTheSituation() {
        // An untouched Situation serves as the day case; the checks below expect no home, TURN or
        // BASE acts from it.
        TomActs.Situation day = new TomActs.Situation();
        Set<TomActs.Act> plain = drawn(HorrorProfile.NORMAL, day);
        assertTrue(plain.contains(TomActs.Act.CREEP));
        for (TomActs.Act a : plain) assertFalse(a.home(), a + " needs the base at night");
        assertFalse(plain.contains(TomActs.Act.TURN), "the turn needs the dark");
        assertFalse(plain.contains(TomActs.Act.BASE));

        TomActs.Situation home = new TomActs.Situation();
        home.night = true;
        home.dark = true;
        home.nearBase = true;
        home.baseAnchor = true;
        Set<TomActs.Act> atHome = drawn(HorrorProfile.NORMAL, home);
        assertTrue(atHome.containsAll(EnumSet.of(TomActs.Act.TURN, TomActs.Act.BASE, TomActs.Act.WINDOW)));
        assertFalse(atHome.contains(TomActs.Act.DOOR), "the door waits for the player's gesture");

        Random rnd = new Random(3);
        // chooseStrong must give an act on every one of 200 draws, even with the LEVE profile and
        // the day case.
        for (int i = 0; i < 200; i++) assertNotNull(TomActs.chooseStrong(HorrorProfile.LEVE, day, rnd));
        // Each act must round-trip through its cue kind, and cue 2 must map to no act.
        for (TomActs.Act a : TomActs.Act.values()) assertEquals(a, TomActs.Act.ofCue(a.cueKind()));
        assertNull(TomActs.Act.ofCue(2));
    }

    @Test
    void ambushOnlyInNightmareTerror() {
        // HISTORIA is refused even at PESADELO and TERROR at LEVE, while TERROR at NORMAL passes.
        assertFalse(TomAmbush.allowed(GameMode.HISTORIA, PenumbraDifficulty.PESADELO));
        assertFalse(TomAmbush.allowed(GameMode.TERROR, PenumbraDifficulty.LEVE));
        assertTrue(TomAmbush.allowed(GameMode.TERROR, PenumbraDifficulty.NORMAL));
    }

    @Test
    void guaranteedAmbushWaitsForASafeMoment() {
        TomAmbush amb = new TomAmbush(new Random(1));
        TomAmbush.Inputs in = new TomAmbush.Inputs();
        in.allowed = true;
        in.profile = HorrorProfile.PESADELO;
        // Before armNow, onMoment refuses any moment.
        assertFalse(amb.onMoment(TomAmbush.Moment.DOOR, in), "not armed yet");

        // Once armed, a scare 10 seconds back blocks the moment and 600 seconds lets it through.
        amb.armNow(in.profile, true);
        in.sinceScareS = 10;
        assertFalse(amb.onMoment(TomAmbush.Moment.DOOR, in), "a scare just happened");
        in.sinceScareS = 600;
        assertTrue(amb.onMoment(TomAmbush.Moment.DOOR, in));
        // A moment that went through disarms the ambush, so a second one can't start alongside it.
        assertFalse(amb.armed(), "one moment in flight at a time");

        // After a refund, even a different moment is refused until step has been called RETRY_S
        // times.
        amb.refund(TomAmbush.Moment.DOOR, "porta fechou");
        assertFalse(amb.onMoment(TomAmbush.Moment.EAT, in), "a refund waits before the next try");
        for (int i = 0; i < TomAmbush.RETRY_S; i++) amb.step(in);
        assertTrue(amb.onMoment(TomAmbush.Moment.EAT, in));
        // fired ends the cycle and leaves the ambush unarmed.
        amb.fired(TomAmbush.Moment.EAT, in.profile);
        assertFalse(amb.armed());
    }

    @Test
    void armedAmbushComesAnywayWhenNoMomentCame() {
        TomAmbush amb = new TomAmbush(new Random(2));
        TomAmbush.Inputs in = new TomAmbush.Inputs();
        in.allowed = true;
        in.profile = HorrorProfile.PESADELO;
        amb.armNow(in.profile);
        TomAmbush.Moment m = null;
        // With no moment ever reported, step alone must produce one within 2000 calls on this
        // seed.
        for (int i = 0; i < 2000 && m == null; i++) m = amb.step(in);
        assertNotNull(m);

        // Same seed and profile, but with allowed false step must never produce a moment.
        in.allowed = false;
        TomAmbush idle = new TomAmbush(new Random(2));
        idle.armNow(in.profile);
        for (int i = 0; i < 2000; i++) assertNull(idle.step(in), "the clock stops outside nightmare terror");
    }

    @Test
    void fxCarriesTheMomentAndBlock() {
        for (TomAmbush.Moment m : TomAmbush.Moment.values()) {
            // Large and negative coordinates push the encoding to its longest form; it must keep
            // the unx_amb_ prefix and fit in 32 characters.
            String fx = TomAmbush.fx(m, new int[] { -29999984, -64, 29999984 });
            assertTrue(fx.startsWith("unx_amb_") && fx.length() <= 32, fx);
            Object[] back = TomAmbush.parseFx(fx);
            assertEquals(m, back[0]);
        }
        // Element 1 of the parsed result is the block position, which must come back unchanged; a
        // string without the prefix parses to null.
        Object[] door = TomAmbush.parseFx(TomAmbush.fx(TomAmbush.Moment.DOOR, new int[] { 10, 64, -3 }));
        assertArrayEquals(new int[] { 10, 64, -3 }, (int[]) door[1]);
        assertNull(TomAmbush.parseFx("jumpscare_tom"));
    }
}
