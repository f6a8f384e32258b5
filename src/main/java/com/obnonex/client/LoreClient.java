/*
 * Holds the lore state the server syncs, turns each lore event into a screen, a sound, a CRT pulse
 * or a hand-off to a chapter client, and each tick checks whether the player is looking at a
 * nearby Dean to drive gaze pulses. The HUD pass draws a stage-change fade through black, then the
 * portal whiteout with its phrase. Both are timed in seconds from now(), measured from the moment
 * their event arrived. The synced fields are volatile, so values written by onSync are visible to
 * any thread that later reads the getters.
 */
package com.obnonex.client;

import com.obnonex.core.CrtEffects;
import com.obnonex.core.lore.ClearVision;
import com.obnonex.core.lore.DeanGaze;
import com.obnonex.core.lore.LoreStage;
import com.obnonex.lore.DeanEntity;
import com.obnonex.net.PenumbraPayloads;
import com.obnonex.net.PenumbraPayloads.LoreEvent;

import java.util.Random;

import net.minecraft.class_1109;
import net.minecraft.class_156;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_5819;
import net.minecraft.class_746;

/** Client side of lore progression: synced state, lore events, the Dean gaze and the portal flash. */
public final class LoreClient {

    private final Random rnd = new Random();
    private final DeanGaze gaze = new DeanGaze();

    /**
     * Defaults hold until the first sync; onTick puts stage and seen back to these values whenever
     * there is no player or world.
     */
    private volatile LoreStage stage = LoreStage.TOM;
    private volatile int seen;
    private volatile int memories;
    private volatile int chapterLimit = 3;

    /**
     * Replaces every synced value at once; clear vision goes to the shared ClearVision state
     * instead of a field here.
     */
    public void onSync(PenumbraPayloads.LoreSync p) {
        stage = LoreStage.of(p.stage());
        ClearVision.set(p.clearVision());
        seen = p.seen();
        chapterLimit = p.chapterLimit();
        memories = p.memories();
    }

    public int memories() { return memories; }
    public LoreStage stage() { return stage; }
    public int seen() { return seen; }
    public int chapterLimit() { return chapterLimit; }

    public void onEvent(PenumbraPayloads.LoreEvent ev) {
        class_310 mc = class_310.method_1551();
        // Any kind not listed below falls through to Chapter2Client.
        switch (ev.kind()) {
            case LoreEvent.WARNING -> { // SHOW_WARNING
                if (PenumbraClient.config().loreWarning) mc.method_1507(new LoreScreens.Warning());
            }
            case LoreEvent.PORTAL -> { // PORTAL_FLASH
                flashStart = now();
                mc.method_1483().method_4873(new class_1109(
                        class_3414.method_47908(class_2960.method_60655("penumbra", "portal_awaken")),
                        class_3419.field_15256, 2f, 1f,
                        class_5819.method_43047(), ev.x(), ev.y(), ev.z()));
                CrtEffects.pulse(0.25f, 12);
            }
            case LoreEvent.ENDING -> mc.method_1507(new LoreScreens.Ending(false, 0));
            case LoreEvent.CREDITS -> mc.method_1507(new LoreScreens.Ending(true, ev.data()));
            case LoreEvent.REUNION -> CrtEffects.pulse(0.12f, 30);
            case LoreEvent.MEMORY -> CrtEffects.pulse(0.35f, 14);
            case LoreEvent.KEV_TELEPORT -> CrtEffects.pulse(0.3f, 9);
            case LoreEvent.INTRO -> PenumbraClient.story().onIntro();
            case LoreEvent.CARD -> PenumbraClient.story().onCard(ev.data());
            case LoreEvent.JOURNAL -> PenumbraClient.story().onJournal();
            case LoreEvent.HINT -> PenumbraClient.story().onHint(ev.data());
            case LoreEvent.NOTEBOOK -> LoreBookScreen.openNotebook(ev.data());
            case LoreEvent.C3_MEMORY_START, LoreEvent.C3_MEMORY_STOP, LoreEvent.C3_FINALE,
                 LoreEvent.C3_CREDITS, LoreEvent.C3_STATIC, LoreEvent.C3_LOCK,
                 LoreEvent.C3_CHOSEN, LoreEvent.C3_CHOOSER, LoreEvent.C3_AMBIENCE -> Chapter3Client.onEvent(ev);
            case LoreEvent.HOUSE_MEMORY_START, LoreEvent.HOUSE_MEMORY_STOP,
                 LoreEvent.HOUSE_FX, LoreEvent.HOUSE_MAP -> HouseMemoryClient.onEvent(ev);
            case LoreEvent.STAGE_FADE -> { // stage change: a brief fade through black
                stageFadeStart = now();
                // data is in ticks and clamped to at least 10, so 0 gives a 0.5 s fade and 24
                // gives 1.2 s.
                stageFadeLen = Math.max(10, ev.data()) / 20.0;
            }
            case LoreEvent.STAGE_ABORT -> FinaleClient.showcaseAbort(mc);
            default -> Chapter2Client.onEvent(ev);
        }
    }

    /**
     * System nanosecond clock in seconds; the timers start at -100 so nothing is drawn before its
     * first event.
     */
    static double now() { return class_156.method_648() / 1.0e9; }

    private long tick;

    public void onTick(class_310 mc) {
        class_746 pl = mc.field_1724;
        // Leaving a world clears stage, seen, clear vision and the gaze, and returns before the
        // tick counter moves.
        if (pl == null || mc.field_1687 == null) { stage = LoreStage.TOM; seen = 0; ClearVision.set(false); gaze.reset(); return; }
        // While this is true, neither the tick counter nor the gaze advances.
        if (mc.method_1493()) return;
        tick++;

        boolean looking = false;
        class_243 eye = pl.method_33571();
        class_243 look = pl.method_5828(1f);
        // Only living Deans inside a 40-block expansion of the player's block box are checked.
        for (DeanEntity d : mc.field_1687.method_8390(DeanEntity.class,
                new class_238(pl.method_24515()).method_1014(40), e -> e.method_5805())) {
            // Aims 1.2 above the Dean's position; the dot product is clamped to [-1, 1] so
            // rounding never makes acos return NaN. A Dean straight ahead gives 0 degrees, one to
            // the side 90.
            class_243 to = d.method_19538().method_1031(0, 1.2, 0).method_1020(eye);
            double angle = Math.toDegrees(Math.acos(Math.max(-1,
                    Math.min(1, look.method_1026(to.method_1029())))));
            // One Dean passing the check is enough to count as looking.
            if (DeanGaze.looking(angle, to.method_1033(), pl.method_6057(d))) looking = true;
        }
        // pulse at most every 5 ticks while the gaze builds
        float s = gaze.step(looking, 0.05);
        // The pulse duration is 8 to 14 ticks, and nextGazePulse holds further pulses back for 5
        // ticks.
        if (s > 0 && tick >= nextGazePulse) {
            CrtEffects.pulse(s, 8 + rnd.nextInt(7));
            nextGazePulse = tick + 5;
        }
    }

    private long nextGazePulse;

    private double flashStart = -100;

    static final double FLASH_RISE = 0.6;
    static final double FLASH_HOLD = 2.8;
    static final double FLASH_FALL = 3.2;

    /**
     * True for 6.6 s (0.6 + 2.8 + 3.2) after a portal event.
     */
    public boolean flashing() {
        double t = now() - flashStart;
        return t >= 0 && t <= FLASH_RISE + FLASH_HOLD + FLASH_FALL;
    }

    /** Stage change fade: in, hold, and out again through black. */
    private double stageFadeStart = -100, stageFadeLen = 1.2;

    private void stageFade(class_332 ctx) {
        double u = (now() - stageFadeStart) / stageFadeLen;
        if (u < 0 || u > 1) return;
        // Rises over the first 35%, holds until 55%, then falls; smoothstep eases both ends. u =
        // 0.175 gives 0.5, then 0.5 after smoothstep; u = 0.775 gives 0.5 on the way out.
        double a = u < 0.35 ? u / 0.35 : u < 0.55 ? 1 : 1 - (u - 0.55) / 0.45;
        a = a * a * (3 - 2 * a);
        ctx.method_25294(0, 0, ctx.method_51421(), ctx.method_51443(),
                (int) (Math.max(0, Math.min(1, a)) * 255) << 24);
    }

    public void renderHud(class_332 ctx) {
        // stage fade first, under the portal flash
        stageFade(ctx);
        double t = now() - flashStart;
        double total = FLASH_RISE + FLASH_HOLD + FLASH_FALL;
        // Same curve as flashing(): at t = 0.3 the white is half opaque, and from 0.6 to 3.4 it is
        // solid.
        if (t < 0 || t > total) return;
        // the whiteout: one brightness curve for the whole visible sequence
        float a = (float) (t < FLASH_RISE ? t / FLASH_RISE
                : t < FLASH_RISE + FLASH_HOLD ? 1 : 1 - (t - FLASH_RISE - FLASH_HOLD) / FLASH_FALL);
        a = Math.max(0, Math.min(1, a));
        int w = ctx.method_51421(), h = ctx.method_51443();
        ctx.method_25294(0, 0, w, h, ((int) (a * 255) << 24) | 0xFFFFFF);

        // The phrase fades in from t = 0.8 over 0.8 s, then fades out over 1.2 s, reaching zero at
        // 6.0 s, 0.6 s before the whiteout ends; at t = 1.2 its alpha is 0.5.
        float ta = (float) Math.max(0, Math.min(1, Math.min((t - 0.8) / 0.8, (total - 0.6 - t) / 1.2)));
        if (ta <= 0.02f) return;
        class_327 tr = class_310.method_1551().field_1772;
        class_2561 phrase = class_2561.method_43471("penumbra.lore.portal.phrase");
        ctx.method_51448().method_22903();
        float scale = 2f;
        float y = (float) (h / 2.0 - 8 + Math.sin(t * 1.3) * 2);
        ctx.method_51448().method_46416(w / 2f, y, 0);
        ctx.method_51448().method_22905(scale, scale, 1);
        int alpha = Math.max(4, (int) (ta * 255));
        // Shifting by half the unscaled width centers the text, because the 2x scale is applied
        // around the translated point.
        ctx.method_51439(tr, phrase, -tr.method_27525(phrase) / 2, 0, (alpha << 24) | 0x2A2630, false);
        ctx.method_51448().method_22909();
    }

}
