/*
 * Shows a client-side copy of a friend's player model when the server sends a DoppelCue, drives it
 * each tick until it vanishes, and reports how it ended. onCue checks refuse, picks a spot with
 * stareSpot or walkSpot, spawns a Doppel and resets the static state. onTick works out whether the
 * player sees it and moves it along dir, or around an obstacle via turnCorner. Those readings go
 * to DoppelRules.Run.step, whose Act picks the visible behaviour. Ending runs through vanish, done
 * and finish, which remove the entity, send a DoppelResult and clear run and shown. The static
 * fields track a single doppel at a time.
 */
package com.obnonex.client;

import com.mojang.authlib.GameProfile;
import com.obnonex.core.DoppelRules;
import com.obnonex.core.HorrorState;
import com.obnonex.core.lore.StoryGate;
import com.obnonex.net.DoppelPayloads;

import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1109;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2498;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_640;
import net.minecraft.class_745;
import net.minecraft.class_746;

public final class DoppelClient {

    // Client-only entity ids, counted down from here so they never meet server ids.
    static final int ENTITY_ID_BASE = -1006632960;

    /**
     * Only used to pick which side the wrong head turn goes to.
     */
    private static final Random RNG = new Random();

    private static DoppelRules.Run run;
    private static Doppel shown;
    /**
     * Cue id echoed back in every DoppelResult and log line for this doppel.
     */
    private static int cueId;
    /**
     * Rolling counter, masked to 16 bits in onCue, so client ids stay within ENTITY_ID_BASE-65535
     * to ENTITY_ID_BASE.
     */
    private static int entityIds;

    /**
     * Value of ticks when vanish was first asked; -1 means no vanish is pending.
     */
    private static int vanishAt = -1;
    private static int ticks;
    /**
     * A forced cue skips most refusal checks, the scene abort and the friend-nearby vanish, and
     * turns logging on.
     */
    private static boolean forced;
    private static boolean vanishAsked;
    private static double stepAcc;
    /**
     * NaN until the first tick, so the first tick can never count as the player approaching.
     */
    private static double prevDist = Double.NaN;
    private static float bodyYaw;
    private static String friendName = "";
    private static UUID friendId;

    private static boolean headLeft;
    private static int headTicks;

    private DoppelClient() { }

    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(DoppelPayloads.DoppelCue.ID,
                (payload, context) -> onCue(context.client(), payload));
        ClientTickEvents.END_CLIENT_TICK.register(DoppelClient::onTick);
        // Disconnect drops the doppel silently: no result is reported and the entity is not
        // removed here.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            run = null;
            shown = null;
        });
    }

    public static boolean active() {
        return run != null && !run.done();
    }

    /**
     * The spot search depends on the variant: STARE looks farther out and faces the player, the
     * others walk away along the chosen direction.
     */
    static void onCue(class_310 mc, DoppelPayloads.DoppelCue cue) {
        String why = refuse(mc, cue);
        if (why != null) {
            // Outcome -1 marks a refusal or a failed placement, as distinct from an End ordinal.
            report(cue.id(), -1, false, why);
            log("sósia #" + cue.id() + " recusado: " + why);
            return;
        }
        class_746 pl = mc.field_1724;
        class_638 w = mc.field_1687;
        DoppelRules.Variant v = DoppelRules.Variant.of(cue.variant());

        Spot s = v == DoppelRules.Variant.STARE ? stareSpot(w, pl) : walkSpot(w, pl);
        if (s == null) {
            report(cue.id(), -1, false, "sem lugar à vista");
            log("sósia #" + cue.id() + ": sem lugar à vista");
            return;
        }

        // The friend's tab-list entry is optional; with null the Doppel has no entry to return,
        // which the log line reports as having no skin.
        class_640 entry = mc.method_1562() == null ? null
                : mc.method_1562().method_2871(cue.friend());
        // A fresh random UUID with the friend's name, so the copy never shares the real player's
        // id.
        GameProfile profile = new GameProfile(UUID.randomUUID(), cue.name());
        Doppel d = new Doppel(w, profile, entry);
        entityIds = (entityIds + 1) & 0xFFFF;
        d.method_5838(ENTITY_ID_BASE - entityIds);
        // Walkers face their walk direction, using the same atan2(-x, z) convention as yawTo; for
        // dir (0,0,1) that gives 0 degrees.
        bodyYaw = v == DoppelRules.Variant.STARE
                ? yawTo(s.pos, pl.method_19538())
                : (float) Math.toDegrees(Math.atan2(-s.dir.field_1352, s.dir.field_1350));
        d.place(s.pos, bodyYaw, bodyYaw);
        w.method_53875(d);

        shown = d;
        run = new DoppelRules.Run(v);
        cueId = cue.id();
        forced = cue.forced();
        // Every per-doppel field is reset here because the statics still hold the previous
        // doppel's values.
        dir = s.dir;
        vanishAsked = false;
        vanishAt = -1;
        stepAcc = 0;
        prevDist = Double.NaN;
        headLeft = RNG.nextBoolean();
        headTicks = 0;
        friendName = cue.name();
        friendId = cue.friend();
        log(String.format(Locale.ROOT, "sósia #%d (%s) com a cara de %s a %.0f blocos%s",
                cueId, v.id(), cue.name(), s.pos.method_1022(pl.method_19538()),
                entry == null ? " (sem skin: não está na lista)" : ""));
    }

    /**
     * Order matters: a missing world or an already active doppel refuses even forced cues, while
     * the later mode, config, scene and friend checks apply only to unforced ones.
     */
    static String refuse(class_310 mc, DoppelPayloads.DoppelCue cue) {
        if (mc.field_1687 == null || mc.field_1724 == null) return "sem mundo";
        if (active()) return "já tem um sósia";
        if (cue.forced()) return null;
        if (!StoryGate.terrorExtras(ModeClient.mode())) return "não é o Só Terror";
        if (!PenumbraClient.config().hallucinations) return "alucinações desligadas";
        if (!HallucinationClient.gateOpen(mc)) return "cena / menu / jumpscare";
        class_1657 real = mc.field_1687.method_18470(cue.friend());
        // 2304.0 is 48 squared, compared against method_5858 of the real player.
        if (real != null && real != mc.field_1724 && real.method_5858(mc.field_1724) < 2304.0) return "o amigo está perto";
        if (real != null && real != mc.field_1724 && mc.field_1724.method_6057(real)) return "o amigo está à vista";
        return null;
    }


    record Spot(class_243 pos, class_243 dir, double score) {
    }

    /**
     * Tries 9 yaw offsets around the view, each at distances 10 to 24 in steps of 2, and keeps the
     * best-scoring spot where the player's eye can trace to the doppel's head height (1.6 above
     * the feet).
     */
    static Spot walkSpot(class_638 w, class_746 pl) {
        Spot best = null;
        class_243 eye = pl.method_33571();
        double yaw0 = pl.method_36454();
        for (double off : new double[] {0, 10, -10, 20, -20, 30, -30, 40, -40}) {
            double yaw = Math.toRadians(yaw0 + off);
            class_243 d =
                    new class_243(-Math.sin(yaw), 0, Math.cos(yaw));
            for (double dist = 10; dist <= 24; dist += 2) {
                class_243 at =
                        stand(w, pl.method_23317() + d.field_1352 * dist, pl.method_23318(),
                                pl.method_23321() + d.field_1350 * dist, 6);
                if (at == null || !clear(w, eye, at.method_1031(0, 1.6, 0), pl)) continue;
                class_243 on =
                        stand(w, at.field_1352 + d.field_1352 * 6, at.field_1351, at.field_1350 + d.field_1350 * 6, 3);
                class_2338 b = class_2338.method_49637(
                        at.field_1352 + d.field_1352 * 8.0, at.field_1351 + 1, at.field_1350 + d.field_1350 * 8.0);
                int light = w.method_22339(b);
                // Darker spots 8 blocks further ahead score higher, a standable spot 6 blocks
                // further adds 4, and leaving the view centre costs; for example light 3, floor
                // found, offset 20 gives 12 + 4 - 1.33 = 14.67.
                double score = (15 - light) + (on != null ? 4 : 0) - Math.abs(off) / 15.0;
                if (best == null || score > best.score) best = new Spot(at, d, score);
            }
        }
        return best;
    }

    /**
     * Like walkSpot but farther out (24 to 40 in steps of 4) with narrower offsets, scoring light
     * at the spot itself.
     */
    static Spot stareSpot(class_638 w, class_746 pl) {
        Spot best = null;
        class_243 eye = pl.method_33571();
        for (double off : new double[] {0, 12, -12, 24, -24, 35, -35}) {
            double yaw = Math.toRadians(pl.method_36454() + off);
            class_243 d =
                    new class_243(-Math.sin(yaw), 0, Math.cos(yaw));
            for (double dist = 24; dist <= 40; dist += 4) {
                class_243 at =
                        stand(w, pl.method_23317() + d.field_1352 * dist, pl.method_23318(),
                                pl.method_23321() + d.field_1350 * dist, 10);
                if (at == null || !clear(w, eye, at.method_1031(0, 1.6, 0), pl)) continue;
                int light = w.method_22339(
                        class_2338.method_49637(at.field_1352, at.field_1351 + 1, at.field_1350));
                // Example: light 5, dist 32, offset 12 scores 5 + 4 - 1 = 8, so distance weighs as
                // much as darkness.
                double score = (15 - light) * 0.5 + (dist / 8.0) - Math.abs(off) / 12.0;
                if (best == null || score > best.score) best = new Spot(at, d, score);
            }
        }
        return best;
    }

    /**
     * Searches block heights alternately around y: offsets 0, -1, +1, -2, +2 and so on up to plus
     * and minus range, returning the centre of the first standable block or null.
     */
    static class_243 stand(class_638 w,
                           double x, double y, double z, int range) {
        int by = class_3532.method_15357(y);
        for (int k = 0; k <= range * 2; k++) {
            int dy = (k % 2 == 0 ? 1 : -1) * ((k + 1) / 2);
            class_2338 feet = class_2338.method_49637(x, by + dy, z);
            if (standable(w, feet))
                return new class_243(feet.method_10263() + 0.5, feet.method_10264(), feet.method_10260() + 0.5);
        }
        return null;
    }

    /**
     * Needs a face on the block below (tested with field_11036), an empty shape at feet and head
     * height, and method_15769 true for the fluid at the feet.
     */
    static boolean standable(class_638 w, class_2338 feet) {
        class_2680 under = w.method_8320(feet.method_10074());
        return under.method_26206(w, feet.method_10074(), class_2350.field_11036)
                && w.method_8320(feet).method_26220(w, feet).method_1110()
                && w.method_8320(feet.method_10084()).method_26220(w, feet.method_10084()).method_1110()
                && w.method_8316(feet).method_15769();
    }

    /**
     * The sight line counts as clear when the trace returns field_1333, or stops within one block
     * of the target (squared distance under 1.0), so hits on the doppel's own block still count as
     * seen.
     */
    static boolean clear(class_638 w, class_243 from,
                         class_243 to, class_1297 viewer) {
        class_239 r = w.method_17742(new class_3959(from, to,
                class_3959.class_3960.field_23142,
                class_3959.class_242.field_1348, viewer));
        return r.method_17783() == class_239.class_240.field_1333
                || r.method_17784().method_1025(to) < 1.0;
    }

    /**
     * Turns the vertical FOV option into a horizontal half angle using the window's aspect ratio,
     * minus a 4 degree margin; with 70 degrees at 16:9 that is atan(tan 35 times 1.778), about
     * 51.2 minus 4, or 47.2 degrees. Math.max guards a zero window height.
     */
    static double halfFov(class_310 mc) {
        double v = Math.toRadians(mc.field_1690.method_41808().method_41753()) / 2.0;
        double aspect = (double) mc.method_22683().method_4489()
                / Math.max(1, mc.method_22683().method_4506());
        return Math.atan(Math.tan(v) * aspect) - Math.toRadians(4.0);
    }

    /**
     * Yaw facing from one point to another: a target straight along +z gives 0 and one along +x
     * gives -90.
     */
    static float yawTo(class_243 from, class_243 to) {
        return (float) Math.toDegrees(Math.atan2(-(to.field_1352 - from.field_1352), to.field_1350 - from.field_1350));
    }


    /**
     * Horizontal walk direction, set from the chosen spot in onCue and rotated by turnCorner.
     */
    private static class_243 dir = class_243.field_1353;

    static void onTick(class_310 mc) {
        // Counts even with no doppel, so vanishAt comparisons use one steady clock.
        ticks++;
        if (run == null) return;
        class_638 w = mc.field_1687;
        class_746 pl = mc.field_1724;
        // A world change or a missing doppel entity ends the run as ABORTED.
        if (w == null || pl == null || shown == null || shown.method_37908() != w) {
            finish(DoppelRules.End.ABORTED, "mundo mudou", false);
            return;
        }
        if (mc.method_1493()) return;
        // A finished run is cleared here without reporting, since done or finish has already
        // reported it.
        if (run.done()) { run = null; return; }

        // Menus don't count: only an actual scene taking over aborts the doppel.
        if (!run.vanishing() && !forced && !HallucinationClient.gateOpen(mc)
                && mc.field_1755 == null) {
            run.abort();
            remove(w);
            finish(DoppelRules.End.ABORTED, "uma cena começou", false);
            return;
        }

        class_243 eye = pl.method_33571();
        class_243 look = pl.method_5828(1.0f);
        class_243 head =
                shown.method_19538().method_1031(0, 1.6, 0);
        boolean onScreen;
        class_243 to = head.method_1020(eye);
        double dist = to.method_1033();
        // Unit vector from the eye to the doppel's head, falling back to the look vector when they
        // coincide.
        class_243 n = dist > 0.0001 ? to.method_1021(1 / dist) : look;
        double half = halfFov(mc);
        double cos = n.method_1026(look);
        onScreen = cos > Math.cos(half);
        boolean seen = onScreen && clear(w, eye, head, pl);
        // Seen means inside the horizontal FOV and unblocked; looked at adds within 10 degrees of
        // the view centre.
        boolean lookedAt = seen && cos > Math.cos(Math.toRadians(10.0));
        // Approach means the gap shrank by more than 0.08 blocks since the previous tick.
        boolean approach = !Double.isNaN(prevDist) && prevDist - dist > 0.08;
        prevDist = dist;

        if (!forced && friendId != null) {
            class_1657 real = w.method_18470(friendId);
            // 576.0 is 24 squared; the real friend being that close or visible makes the copy
            // vanish.
            if (real != null && real != pl
                    && (real.method_5858(pl) < 576.0 || pl.method_6057(real))
                    && !run.vanishing()) {
                vanish(seen, "o amigo apareceu");
            }
        }

        // Next foot position is one speed step along dir, with its height taken from stand within
        // 1 block of the current height.
        class_243 next = shown.method_19538()
                .method_1019(dir.method_1021(DoppelRules.speed(run.variant)));
        class_243 floor = stand(w, next.field_1352,
                shown.method_23318(), next.field_1350, 1);
        class_243 stand = floor == null ? null
                : new class_243(next.field_1352, floor.field_1351, next.field_1350);
        // STARE never turns corners; for the others a blocked step tries turnCorner before
        // counting as blocked.
        if (stand == null && run.variant != DoppelRules.Variant.STARE) {
            stand = turnCorner(w, pl);
        }
        boolean blocked = stand == null;

        DoppelRules.Act act = run.step(dist, seen, lookedAt, blocked, approach);
        if (SelfTest.active() && (run.age() % 20) == 0) {
            log(String.format(Locale.ROOT,
                    "sósia #%d: %s a %.1f blocos, na tela %s, visto %s, olhando %s, seguindo %s, preso %s",
                    cueId, act.name().toLowerCase(Locale.ROOT), dist,
                    onScreen, seen, lookedAt, approach, blocked));
        }
        switch (act) {
            case WALK -> {
                double moved = stand.method_1022(shown.method_19538());
                shown.place(stand, bodyYaw, bodyYaw);
                steps(mc, w, moved);
            }
            case STAND -> {
                float y = run.variant == DoppelRules.Variant.STARE
                        ? yawTo(shown.method_19538(), pl.method_19538()) : bodyYaw;
                if (run.variant == DoppelRules.Variant.STARE) bodyYaw = y;
                shown.place(shown.method_19538(), y, y);
            }
            case TURN_HEAD -> {
                // The head turn eases in over 5 ticks: u is 0.2, 0.4 and so on, capped at 1.
                float u = Math.min(1.0f, ++headTicks / 5.0f);
                shown.place(shown.method_19538(), bodyYaw,
                        DoppelRules.wrongHeadYaw(bodyYaw, u, headLeft));
                shown.headPitch = -25.0f;
            }
            // The run's End name becomes the reason text, or an empty string when no End is set.
            case VANISH -> vanish(seen, run.end() == null ? ""
                    : run.end().name().toLowerCase(Locale.ROOT));
            default -> { }
        }
        // Fallback when no darkness came to hide the vanish within 3 seconds.
        if (vanishAsked && vanishAt >= 0 && ticks - vanishAt > 60 && shown != null) {
            remove(w);
            done("sem escuro em 3 s");
        }
    }

    /**
     * Rotates dir by 45 and 90 degrees either way and keeps turns whose next step and a spot 2.5
     * blocks ahead are both standable. It scores how much the turn points away from the player
     * minus a turn penalty; a 90 degree turn straight away scores 1 - 0.5 = 0.5, beating a 45
     * degree turn at 45 degrees off (0.71 - 0.25 = 0.46).
     */
    private static class_243 turnCorner(class_638 w, class_746 pl) {
        class_243 pos = shown.method_19538();
        class_243 away = new class_243(
                pos.field_1352 - pl.method_23317(), 0, pos.field_1350 - pl.method_23321());
        class_243 best = null;
        class_243 bestDir = null;
        double bestScore = Double.NEGATIVE_INFINITY;
        for (double a : new double[] {45, -45, 90, -90}) {
            double r = Math.toRadians(a);
            double c = Math.cos(r);
            double s = Math.sin(r);
            class_243 d = new class_243(
                    dir.field_1352 * c - dir.field_1350 * s, 0, dir.field_1352 * s + dir.field_1350 * c);
            class_243 n = pos.method_1019(d.method_1021(DoppelRules.speed(run.variant)));
            class_243 f = stand(w, n.field_1352, pos.field_1351, n.field_1350, 1);
            class_243 on = stand(w, pos.field_1352 + d.field_1352 * 2.5, pos.field_1351,
                    pos.field_1350 + d.field_1350 * 2.5, 1);
            if (f == null || on == null) continue;
            double score = d.method_1026(away.method_1027() > 1.0E-6 ? away.method_1029() : dir) - Math.abs(a) / 180.0;
            if (score > bestScore) { bestScore = score; best = new class_243(n.field_1352, f.field_1351, n.field_1350); bestDir = d; }
        }
        if (best == null) return null;
        // Only a successful turn changes dir and bodyYaw; a null result leaves both alone.
        dir = bestDir;
        bodyYaw = (float) Math.toDegrees(Math.atan2(-dir.field_1352, dir.field_1350));
        return best;
    }

    /**
     * Only the first call has any effect; removal and the report wait until
     * ScareChoreoClient.inDark runs the callback, or until the 3 second fallback in onTick.
     */
    private static void vanish(boolean onScreen, String why) {
        if (vanishAsked) return;
        vanishAsked = true;
        vanishAt = ticks;
        ScareChoreoClient.inDark(onScreen, () -> {
            class_310 mc = class_310.method_1551();
            if (mc.field_1687 != null) remove(mc.field_1687);
            done(why);
        }, "sósia some");
    }

    private static void done(String why) {
        if (run == null) return;
        boolean seen = run.everSeen();
        DoppelRules.End end = run.end() == null ? DoppelRules.End.ABORTED : run.end();
        run.gone();
        // Only a doppel the player ever saw raises tension, to 0.55.
        if (seen) HorrorState.setTension(0.55f);
        finish(end, why + (run.followed() ? ", foi seguido" : ""), seen);
    }

    private static void finish(DoppelRules.End end, String why, boolean seen) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 != null && shown != null) remove(mc.field_1687);
        report(cueId, end.ordinal(), seen, why);
        log(String.format(Locale.ROOT, "sósia #%d de %s sumiu: %s (%s)",
                cueId, friendName, end.name().toLowerCase(Locale.ROOT), why));
        run = null;
        shown = null;
    }

    private static void remove(class_638 w) {
        if (shown != null && !shown.method_31481()) {
            w.method_2945(shown.method_5628(), class_1297.class_5529.field_26999);
        }
    }

    /**
     * Plays one step sound per 1.3 blocks walked, at 0.15 of the block sound group's method_10597
     * value, from the block under the doppel; when method_26215 is true for it, the count still
     * resets but no sound plays.
     */
    private static void steps(class_310 mc,
                              class_638 w, double moved) {
        stepAcc += moved;
        if (stepAcc < 1.3) return;
        stepAcc = 0;
        class_2338 under = shown.method_24515().method_10074();
        class_2680 st = w.method_8320(under);
        if (st.method_26215()) return;
        class_2498 g = st.method_26231();
        mc.method_1483().method_4873(new class_1109(
                g.method_10594(), class_3419.field_15248,
                g.method_10597() * 0.15f, g.method_10599(),
                class_5819.method_43047(), shown.method_23317(), shown.method_23318(), shown.method_23321()));
    }

    private static void report(int id, int outcome, boolean seen, String why) {
        if (ClientPlayNetworking.canSend(DoppelPayloads.DoppelResult.ID))
            ClientPlayNetworking.send(new DoppelPayloads.DoppelResult(id, outcome, seen, why == null ? "" : why));
    }

    private static void log(String line) {
        // Logging only happens during SelfTest or for forced cues.
        if (SelfTest.active() || forced) PenumbraClient.LOG.info("Penumbra[sosia] {}", line);
    }


    /**
     * The walking copy: it snaps into place on the first placement, then moves to each new target
     * once per entity tick.
     */
    static final class Doppel extends class_745 {
        private final class_640 entry;
        private class_243 target;
        private float targetYaw, targetHead;
        /**
         * Set only by TURN_HEAD and applied as pitch on each tick while a target exists.
         */
        float headPitch;

        Doppel(class_638 w, GameProfile profile,
               class_640 entry) {
            super(w, profile);
            this.entry = entry;
            field_6011.method_12778(field_7518, (byte) 0x7F);
            method_5803(true);
        }

        @Override protected class_640 method_3123() { return entry; }
        @Override public boolean method_5863() { return false; }
        @Override public boolean method_5810() { return false; }

        void place(class_243 pos, float yaw, float headYaw) {
            // First placement snaps; later ones are applied smoothly in the tick.
            if (target == null) {
                method_5808(pos.field_1352, pos.field_1351, pos.field_1350, yaw, 0.0f);
                method_5847(headYaw);
                method_5636(yaw);
                method_22862();
            }
            target = pos;
            targetYaw = yaw;
            targetHead = headYaw;
        }

        @Override
        public void method_5773() {
            if (target != null) {
                class_243 v =
                        target.method_1020(method_19538());
                // Moves straight to the target and sets the horizontal velocity to that step.
                method_33574(target);
                method_18800(v.field_1352, 0, v.field_1350);
                method_24830(true);
                method_36456(targetYaw);
                method_36457(headPitch);
            }
            super.method_5773();
            // Yaw and head yaw are set again after super.method_5773, replacing whatever the
            // superclass tick left.
            method_5636(targetYaw);
            method_5847(targetHead);
        }
    }
}
