package com.obnonex.client;

import com.obnonex.core.HorrorState;
import com.obnonex.core.PenumbraConfig;
import com.obnonex.core.TensionMix;
import com.obnonex.core.lore.CutsceneMix;
import com.obnonex.core.lore.StoryGate;

/** Ambiência de tensão: três loops (drone, coração, respiração) regidos pelo
 *  {@link TensionMix}, e o mundo abafado quando o mix fecha. Desligada em
 *  espectador, cutscenes, jumpscares, memórias e na finale. */
public final class TensionAmbience {
    private TensionAmbience() {}

    private static final TensionMix MIX = new TensionMix();
    private static final TensionMix.Inputs IN = new TensionMix.Inputs();

    private static Loop drone, heart, breath;
    /**
     * Starting at 1 lets the first dip below 0.85 count as a crossing.
     */
    private static float prevWorld = 1f;
    /**
     * Far in the past, so the first hush is not throttled.
     */
    private static double lastHush = -1000;
    /**
     * Counted before the pause check, so paused time still advances the 20 s hush throttle.
     */
    private static int ticks;

    /** Loop que desliza volume e pitch até os alvos a cada tick e se encerra
     *  quando silencia. */
    static final class Loop extends net.minecraft.class_1101 {
        float target;
        float targetPitch = 1f;

        Loop(String id, float pitch) {
            super(net.minecraft.class_3414.method_47908(
                    net.minecraft.class_2960.method_60655("penumbra", id)),
                    net.minecraft.class_3419.field_15256,
                    net.minecraft.class_5819.method_43047());
            this.field_5441 = pitch;          // pitch nasce no alvo (sem rampa inicial)
            this.targetPitch = pitch;
            this.field_5446 = true;
            this.field_5451 = 0;               // sem atraso
            this.field_18936 = true;
            this.field_5440 = net.minecraft.class_1113.class_1114.field_5478;
            // Volume starts near silence and ramps toward its target.
            this.field_5442 = 0.01f;
        }

        @Override public boolean method_4785() { return true; }

        /** Aproxima volume (25%/tick) e pitch (20%/tick) dos alvos; para
         *  quando o alvo é zero e o volume já sumiu. */
        @Override
        public void method_16896() {
            // About a quarter of the gap closes per tick: from 0.01 toward 0.8, the next value is
            // 0.2075.
            field_5442 += (target - field_5442) * 0.25f;
            field_5441 += (targetPitch - field_5441) * 0.2f;
            // Stops only when the target is zero and the volume has faded, so a loop whose level
            // merely dips keeps running.
            if (target <= 0.001f && field_5442 < 0.004f) method_24876();
        }
    }

    public static void onTick(net.minecraft.class_310 mc) {
        ticks++;
        net.minecraft.class_638 world = mc.field_1687;
        net.minecraft.class_746 player = mc.field_1724;
        // Returning here leaves the mix unstepped, and the loops keep their last targets while
        // paused.
        if (mc.method_1493()) return; // pausado: o mix não avança

        PenumbraConfig cfg = PenumbraClient.config();
        IN.allowed = world != null && player != null && cfg.caveSounds
                && StoryGate.terrorExtras(ModeClient.mode())
                && !player.method_7325() && !CutsceneMixer.muting() && !CutsceneClient.active()
                && !JumpscareClient.active() && !Chapter2Client.memoryPlaying()
                && !Chapter3Client.memoryPlaying() && !HouseMemoryClient.playing()
                && !FinaleClient.active();
        // When not allowed, the inputs keep their previous values; only the flag changes.
        if (IN.allowed) {
            IN.tension = HorrorState.tension();
            IN.hunted = HorrorState.hunted();
            IN.sanityPressure = HorrorState.sanityPressure();
            IN.presence = TensionClient.presence();
            net.minecraft.class_2338 eye = net.minecraft.class_2338.method_49638(player.method_33571());
            // Light 15 gives darkness 0; light 0 gives 1.
            IN.darkness = 1f - world.method_22339(eye) / 15f;
            IN.cave = world.method_8597().comp_642()
                    ? (!world.method_8311(eye)
                            // com céu: sem vê-lo e abaixo do nível do mar
                            && player.method_23318() < world.method_8615() - 4)
                    : world.method_22339(eye) <= 7;   // sem céu: escuro conta como caverna
            IN.choreo = ScareChoreoClient.playing();
        }
        MIX.step(IN);

        // Clamps the configured volume to 0..1 before it scales every layer.
        float v = Math.max(0, Math.min(1, cfg.caveVolume));
        drone = layer(mc, drone, "tension_drone", MIX.drone() * v, MIX.dronePitch());
        heart = layer(mc, heart, "tension_heart", MIX.heart() * v, MIX.heartRate());
        breath = layer(mc, breath, "cave_breath", MIX.breath() * v, 1f);

        // Hush quando o mundo começa a abafar, no máximo a cada 20 s.
        double now = ticks / 20.0;
        // Fires only on the downward crossing of 0.85, at most once every 20 s, and only while
        // allowed.
        if (MIX.world() < 0.85f && prevWorld >= 0.85f && now - lastHush > 20
                && IN.allowed) {
            lastHush = now;
            // Pitch is passed before volume here too: pitch 1, volume 0.35·v.
            mc.method_1483().method_4873(net.minecraft.class_1109.method_4757(
                    net.minecraft.class_3414.method_47908(net.minecraft.class_2960.method_60655(
                            "penumbra", "tension_hush")), 1f, 0.35f * v));
        }
        prevWorld = MIX.world();

        if (SelfTest.active() && ticks % 100 == 0 && !MIX.silent()) {
            PenumbraClient.LOG.info("Penumbra: {}", MIX.describe());
        }
    }

    /** Instala/atualiza uma camada. Morreu ou foi descartada pelo gerenciador →
     *  some e a próxima é criada do zero. */
    private static Loop layer(net.minecraft.class_310 mc, Loop cur, String id,
            float level, float pitch) {
        // A loop that is not done, is still above 0.02 and is no longer held by the sound manager
        // is dropped, so a fresh one replaces it below.
        if (cur != null && !cur.method_4793() && cur.method_4781() > 0.02f
                && !mc.method_1483().method_4877(cur)) cur = null; // descartado pelo gerenciador
        // Starts a new loop only above 0.005, with the current pitch.
        if (level > 0.005f && (cur == null || cur.method_4793())) {
            cur = new Loop(id, pitch);
            mc.method_1483().method_4873(cur);
        }
        if (cur != null) {
            cur.target = level;
            cur.targetPitch = pitch;
            // A finished loop returns null so the next call starts over.
            if (cur.method_4793()) cur = null;
        }
        return cur;
    }

    /** true enquanto o mundo está abafado. */
    public static boolean hushing() { return MIX.world() < 0.999f; }

    /** Ganho do mundo para um som; loops próprios e sons falsos ficam em 1. */
    public static float worldGain(net.minecraft.class_1113 sound) {
        float g = MIX.world();
        // The mod's own loops and fake sounds must not be muffled by the mix that drives them.
        if (g >= 0.999f || sound == null || sound instanceof Loop
                || sound instanceof FakeMobsClient.FakeSound) return 1f;
        // Só sons classificados como mundo seguem o abafamento.
        CutsceneMix.Kind kind = CutsceneMix.classify(sound.method_4775().method_12836(),
                sound.method_4775().method_12832(), sound.method_4774().method_14840());
        return kind == CutsceneMix.Kind.WORLD ? g : 1f;
    }

    /** true quando o coração está audível. */
    public static boolean heartActive() { return MIX.heart() > 0.03f; }

    public static String describe() { return MIX.describe(); }
}
