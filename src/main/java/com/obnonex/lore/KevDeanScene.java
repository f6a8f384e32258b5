package com.obnonex.lore;

import com.obnonex.PenumbraMain;
import com.obnonex.core.lore.GroupRules;
import com.obnonex.core.lore.KevDeanCutscene;
import com.obnonex.core.lore.ScenePlanner;
import com.obnonex.net.PenumbraPayloads;

import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2388;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

/**
 * The reunion cutscene on the server side. Kev and Dean are placed on the planned stage and driven along the
 * {@link KevDeanCutscene#SCRIPT script}; the player is held in place while the effects and rewards are spawned,
 * and the cutscene state is sent to everyone watching.
 */
final class KevDeanScene {
    final UUID owner;
    final class_3218 world;
    final KevEntity kev;
    final DeanEntity dean;

    private final ScenePlanner.Plan plan;
    private final class_243 eyeStart;
    private final float playerYaw, playerPitch;
    private final java.util.function.Function<class_243, List<class_1799>> rewards;
    private final Runnable onDone;

    private final List<class_2338> lights = new java.util.ArrayList<>();
    private int tick = 0;
    private int lastT = -1;
    private boolean gifted = false;
    private boolean done = false;
    private boolean bumped = false;
    private final boolean madeInvulnerable;

    /** Other players watching the scene; the cutscene state is sent to them too. */
    private SceneAudience audience;

    private KevDeanScene(net.minecraft.class_3222 player, KevEntity kev, DeanEntity dean,
            ScenePlanner.Plan plan, java.util.function.Function<class_243, List<class_1799>> rewards,
            Runnable onDone) {
        this.owner = player.method_5667();
        this.world = player.method_51469();
        this.kev = kev;
        this.dean = dean;
        this.plan = plan;
        // The player's own view is captured once here; the camera eases back to it in RISE, and
        // finish() restores it exactly.
        this.playerYaw = player.method_36454();
        this.playerPitch = player.method_36455();
        // The eye position is taken from the planned player spot, not from where the player stands
        // now, because step() teleports the player onto the plan.
        this.eyeStart = SceneKit.vec(plan.player).method_1031(0, player.method_5751(), 0);
        this.rewards = rewards;
        this.onDone = onDone;

        // Both spirits are held for the scene: invulnerable, silent, not pathing on their own.
        for (LoreSpirit spirit : new LoreSpirit[] { kev, dean }) {
            spirit.setInReunion(true);
            spirit.method_5684(true);
            spirit.method_5875(true);
            spirit.method_5942().method_6340();
        }

        // Remembers whether the scene was what made the player invulnerable.
        this.madeInvulnerable = SceneKit.protect(player);
    }

    static KevDeanScene start(net.minecraft.class_3222 player, KevEntity kev, DeanEntity dean,
            java.util.function.Function<class_243, List<class_1799>> rewards, Runnable onDone) {
        class_3218 world = player.method_51469();
        // Returns null when either spirit is in another dimension; callers must handle a null
        // scene.
        if (kev.method_37908() != world || dean.method_37908() != world) return null;

        // The stage is planned from the player to where Dean stands.
        ScenePlanner.Plan plan = ScenePlanner.plan(new WorldTerrain(world),
                player.method_23317(), player.method_23318(), player.method_23321(),
                dean.method_23317(), dean.method_23318(), dean.method_23321(), 0.9);
        class_243 crawler = SceneKit.vec(plan.crawler);
        class_243 kev0 = SceneKit.vec(KevDeanCutscene.kevAt(plan, 0));

        // A puff where Dean stood if he is moved noticeably.
        if (dean.method_19538().method_1025(crawler) > 1.0) {
            world.method_14199(net.minecraft.class_2398.field_11237, dean.method_23317(), dean.method_23318() + 0.8,
                    dean.method_23321(), 12, 0.3, 0.6, 0.3, 0.01);
        }

        // Dean faces the player; Kev leaves his carrier and faces Dean.
        kev.leaveCarrier();
        SceneKit.place(dean, crawler, SceneKit.yawTo(crawler, SceneKit.vec(plan.player)));
        SceneKit.place(kev, kev0, SceneKit.yawTo(kev0, crawler));

        KevDeanScene sc = new KevDeanScene(player, kev, dean, plan, rewards, onDone);

        // Nearby players watch the scene as well, not only the summoner.
        sc.audience = SceneAudience.gather(player, SceneKit.vec(plan.center()), GroupRules.CUTSCENE_RADIUS, true,
                "cena de Kev e Dean", null, (entry, o) -> sc.sendTo(o, PenumbraPayloads.Cutscene.END, -1));
        sc.audience.cast(kev, dean);

        sc.sendAll(PenumbraPayloads.Cutscene.START);

        PenumbraMain.LOG.info("Penumbra[cap2] cutscene do reencontro para {} (caminho {} blocos{}, espaço {}, teto {})",
                player.method_5477().getString(), String.format("%.1f", plan.path.length()),
                plan.path.reached ? "" : ", encurtado", String.format("%.2f", plan.room),
                String.format("%.1f", plan.ceiling));
        return sc;
    }

    /** Sends the cutscene state to a player, with the camera sitting on that player. */
    private void send(net.minecraft.class_3222 player, int kind) {
        if (player == null) return;
        sendTo(player, kind, player.method_5628());
    }

    /** Sends the cutscene state to a player; {@code sitter} is the id of the entity the camera sits on. */
    private void sendTo(net.minecraft.class_3222 player, int kind, int sitter) {
        if (player == null || !ServerPlayNetworking.canSend(player, PenumbraPayloads.Cutscene.ID)) return;
        double[] c = plan.center();
        ServerPlayNetworking.send(player,
                new PenumbraPayloads.Cutscene(kind, tick, kev.method_5628(), dean.method_5628(),
                        (float) c[0], (float) c[1], (float) c[2],
                        (float) eyeStart.field_1352, (float) eyeStart.field_1351, (float) eyeStart.field_1350,
                        (float) plan.room, (float) plan.ceiling, KevDeanCutscene.ID, sitter));
    }

    /** Sends the cutscene state to the summoner and to everyone watching the scene. */
    private void sendAll(int kind) {
        net.minecraft.class_3222 o = ownerPlayer();
        send(o, kind);
        if (o != null && audience != null)
            for (net.minecraft.class_3222 p : audience.online())
                sendTo(p, kind, o.method_5628());
    }

    /** The other players watching the scene. */
    SceneAudience audience() { return audience; }

    net.minecraft.class_3222 ownerPlayer() {
        return world.method_8503().method_3760().method_14602(owner);
    }

    /** Jumps forward to the script's skip point. Only forwards: it never returns to a moment that has passed. */
    void skip() {
        if (tick >= KevDeanCutscene.SCRIPT.skipTo()) return;
        tick = KevDeanCutscene.SCRIPT.skipTo();
        // Skipping can jump past the LOOK beat that turns the lights on, so they are lit here
        // directly.
        lightsOn();
        sendAll(PenumbraPayloads.Cutscene.SKIP);
    }

    /**
     * One tick. Sets the positions from the script and fires the effects on the beats.
     *
     * @return {@code false} once the scene is over.
     */
    boolean step() {
        if (done) return false;
        net.minecraft.class_3222 player = ownerPlayer();
        if (player == null || player.method_37908() != world || !player.method_5805()) {
            abort();
            return false;
        }

        // The script time can hold on one value for several ticks, and skip() moves tick forward,
        // so every position and beat below is keyed to the script time, never to tick.
        int time = (int) KevDeanCutscene.SCRIPT.timeline(tick);
        class_243 deanPos = SceneKit.vec(KevDeanCutscene.deanAt(plan, time));
        class_243 kevPos = SceneKit.vec(KevDeanCutscene.kevAt(plan, time));
        // The hug point is the midpoint between Dean and Kev.
        class_243 hug = deanPos.method_1019(kevPos).method_1021(0.5);

        // How far the player has been scooted at this point of the script.
        double want = KevDeanCutscene.SCOOT * KevDeanCutscene.scoot(time);
        class_243 at = SceneKit.vec(KevDeanCutscene.playerAt(plan, time));

        // If the scoot ran into a wall, the bump plays once when the scoot reaches it.
        if (!bumped && plan.scoot.hitWall()
                && want >= plan.scoot.length() - 0.02
                && time > KevDeanCutscene.Phase.LOOK.start) {
            bumped = true;
            SceneKit.bump(world, plan.scoot.wall());
        }

        // Camera: facing Dean first, then easing back to the player's own view during RISE.
        float face = SceneKit.yawTo(at, deanPos);
        // Before RISE the camera keeps 30% of the player's pitch, so a pitch of 40 becomes 12.
        float yaw = face, pitch = playerPitch * 0.3f;
        if (time >= KevDeanCutscene.Phase.RISE.start) {
            // The ease finishes 10 script units before LENGTH, and the view then holds on the
            // player's own angles.
            float k = (float) Math.min(1.0,
                    (double) (time - KevDeanCutscene.Phase.RISE.start) / (KevDeanCutscene.LENGTH - KevDeanCutscene.Phase.RISE.start - 10));
            // Smoothstep 3k² − 2k³: k 0.25 gives 0.156, 0.5 stays 0.5, and 1 stays 1.
            k = k * k * (3 - 2 * k);
            // The angle lerp wraps the yaw, so it takes the short way round rather than spinning
            // past ±180.
            yaw = net.minecraft.class_3532.method_17821(k, face, playerYaw);
            pitch = net.minecraft.class_3532.method_16439(k, playerPitch * 0.3f, playerPitch);
        }

        player.field_13987.method_14363(at.field_1352, at.field_1351, at.field_1350, yaw, pitch);
        // Velocity and fall distance are cleared every tick so the repeated teleports never build
        // up motion or fall damage.
        player.method_18799(class_243.field_1353);
        player.field_6017 = 0;

        if (audience != null) audience.tick(hug);

        // Both turn between each other and the player as the script says.
        float turn = (float) KevDeanCutscene.turn(time);
        // A squared distance of 0.01 means 0.1 blocks; closer than that, the direction between
        // them is undefined, so both face the player instead.
        boolean apart = kevPos.method_1020(deanPos).method_37268() > 0.01;
        float towardKev = apart ? SceneKit.yawTo(deanPos, kevPos) : SceneKit.yawTo(deanPos, at);
        float deanFace = net.minecraft.class_3532.method_17821(
                (float) KevDeanCutscene.deanTurn(time), SceneKit.yawTo(deanPos, at), towardKev);
        // turn blends the scripted facing toward looking at the player; at 1, both face the player
        // fully.
        SceneKit.place(dean, deanPos, net.minecraft.class_3532.method_17821(
                turn, deanFace, SceneKit.yawTo(deanPos, at)));
        // On the shoulder Kev's body takes the camera's yaw.
        float kevFace = KevDeanCutscene.onShoulder(time)
                ? yaw
                : apart ? SceneKit.yawTo(kevPos, deanPos) : SceneKit.yawTo(kevPos, at);
        SceneKit.place(kev, kevPos, net.minecraft.class_3532.method_17821(
                turn, kevFace, SceneKit.yawTo(kevPos, at)));

        // The beats fire only when the script time changes.
        boolean fresh = time != lastT;
        lastT = time;
        // Even when no beat fires, tick must still advance and the end must still be checked here,
        // or a held script time would never reach finish().
        if (!fresh) {
            tick++;
            if (tick >= KevDeanCutscene.SCRIPT.length()) {
                finish(player);
                return false;
            }
            return true;
        }
        // Keeps mobs away from the stage; the two spirits and the player are left alone.
        if (time % 10 == 0 && time < KevDeanCutscene.Phase.FADE.start)
            SceneKit.scareMobs(world, SceneKit.vec(plan.center()), java.util.Set.of(kev, dean, player));

        // The lights come on when the scene comes into view, not at the first frame.
        if (time == KevDeanCutscene.Phase.LOOK.start) {
            lightsOn();
            LoreServer.reunionEvent(world, owner, deanPos);
        }

        // Dust of the floor block where Dean kneels.
        if (time == KevDeanCutscene.Phase.KNEEL.start + 14) {
            // This is the block half a block under Dean's feet. Air is skipped because it has no
            // block dust.
            class_2680 ded = world.method_8320(class_2338.method_49637(deanPos.field_1352, deanPos.field_1351 - 0.5, deanPos.field_1350));
            if (!ded.method_26215())
                world.method_14199(new class_2388(net.minecraft.class_2398.field_11217, ded),
                        deanPos.field_1352, deanPos.field_1351 + 0.1, deanPos.field_1350, 16, 0.35, 0.05, 0.35, 0.05);
            world.method_14199(net.minecraft.class_2398.field_27783, deanPos.field_1352, deanPos.field_1351 + 0.6,
                    deanPos.field_1350, 6, 0.3, 0.3, 0.3, 0.01);
        }

        // Particles at Kev's feet early in the orbit.
        if (time > KevDeanCutscene.Phase.ORBIT.start && time < KevDeanCutscene.Phase.ORBIT.start + 50 && time % 4 == 0)
            world.method_14199(net.minecraft.class_2398.field_22247, kevPos.field_1352,
                    kevPos.field_1351 + 0.1, kevPos.field_1350, 3, 0.15, 0.05, 0.15, 0.01);

        if (time == KevDeanCutscene.HUG_CONTACT)
            LoreServer.reunionEvent(world, owner, hug);

        // Drifting particles above Dean until the healing starts.
        if (time < KevDeanCutscene.Phase.HEAL.start && time % 7 == 0)
            world.method_14199(net.minecraft.class_2398.field_11251, deanPos.field_1352, deanPos.field_1351 + 1.0,
                    deanPos.field_1350, 1, 0.25, 0.4, 0.25, 0.005);

        letters(time, deanPos, at);

        // Healing: the first particles widen and fade out while the second ones grow denser.
        if (time >= KevDeanCutscene.Phase.HEAL.start && time < KevDeanCutscene.Phase.WHITE.start && time % 2 == 0) {
            // k runs from 0 at HEAL.start toward 1 at WHITE.start. The first particles stop at
            // 70%, and the second ones go from 1 to 3 per burst.
            double k = (double) (time - KevDeanCutscene.Phase.HEAL.start)
                    / (KevDeanCutscene.Phase.WHITE.start - KevDeanCutscene.Phase.HEAL.start);
            if (k < 0.7)
                world.method_14199(net.minecraft.class_2398.field_11251, deanPos.field_1352, deanPos.field_1351 + 0.9,
                        deanPos.field_1350, 3, 0.2 + k * 0.3, 0.5, 0.2 + k * 0.3, 0.02);
            world.method_14199(net.minecraft.class_2398.field_29643, deanPos.field_1352, deanPos.field_1351 + 0.9,
                    deanPos.field_1350, 1 + (int) (k * 3), 0.35, 0.5, 0.35, 0.02);
        }

        // A burst when the white phase begins, then a glow around the pair for a while.
        if (time == KevDeanCutscene.Phase.WHITE.start)
            world.method_14199(net.minecraft.class_2398.field_11207, hug.field_1352, hug.field_1351 + 0.8,
                    hug.field_1350, 50, 0.5, 0.8, 0.5, 0.05);
        if (time >= KevDeanCutscene.Phase.WHITE.start && time < KevDeanCutscene.Phase.WHITE.start + 44 && time % 2 == 0)
            world.method_14199(net.minecraft.class_2398.field_23956, hug.field_1352, hug.field_1351 + 0.8,
                    hug.field_1350, 6, 0.45, 0.7, 0.45, 0.02);

        // The moment of the morph: a flash between the two.
        if (time == KevDeanCutscene.morph()) {
            world.method_14199(net.minecraft.class_2398.field_17909, hug.field_1352, hug.field_1351 + 1.0, hug.field_1350,
                    1, 0, 0, 0, 0);
            world.method_14199(net.minecraft.class_2398.field_11207, hug.field_1352, hug.field_1351 + 1.0, hug.field_1350,
                    60, 0.4, 0.8, 0.4, 0.12);
        }

        // Gentle particles around the pair from the hug until the fade ends.
        if (time >= KevDeanCutscene.HUG_CONTACT && time < KevDeanCutscene.Phase.FADE.end() && time % 3 == 0)
            world.method_14199(net.minecraft.class_2398.field_28479, hug.field_1352, hug.field_1351 + 0.9,
                    hug.field_1350, 1 + time / 400, 0.5, 0.7, 0.5, 0.02);

        runes(time);
        anvil(time);

        if (time >= KevDeanCutscene.GIFT_TICK && !gifted) gift();

        wave(time, player);

        // Particles rising from the pair during the fade.
        if (time >= KevDeanCutscene.Phase.FADE.start && time < KevDeanCutscene.Phase.FADE.end() && time % 2 == 0) {
            world.method_14199(net.minecraft.class_2398.field_11207, hug.field_1352, hug.field_1351 + 1.0,
                    hug.field_1350, 3 + (time - KevDeanCutscene.Phase.FADE.start) / 10, 0.4, 0.9, 0.4, 0.03);
            world.method_14199(net.minecraft.class_2398.field_11248, hug.field_1352, hug.field_1351 + 1.5,
                    hug.field_1350, 1, 0.3, 0.6, 0.3, 0.02);
        }

        // End of the fade: a last burst, and both spirits are removed.
        if (time == KevDeanCutscene.Phase.FADE.end() - 1) {
            world.method_14199(net.minecraft.class_2398.field_11207, hug.field_1352, hug.field_1351 + 1.0,
                    hug.field_1350, 90, 0.3, 0.7, 0.3, 0.2);
            world.method_14199(net.minecraft.class_2398.field_17909, hug.field_1352, hug.field_1351 + 1.0, hug.field_1350,
                    1, 0, 0, 0, 0);
            // The spirits are removed on the last fade frame. finish() checks whether they were
            // removed before removing them again.
            kev.method_31472();
            dean.method_31472();
        }

        // The lights go out as the player's view is handed back.
        if (time == KevDeanCutscene.Phase.RISE.start) lightsOff();

        tick++;
        if (tick >= KevDeanCutscene.SCRIPT.length()) {
            finish(player);
            return false;
        }
        return true;
    }

    // ------------------------------------------------------------------- cues

    /** Pixel map of "K+D"; 'X' marks a lit cell. */
    private static final String[] KD = {
            "X..X.......XXX.",
            "X.X....X...X..X",
            "XX....XXX..X..X",
            "X.X....X...X..X",
            "X..X.......XXX."
    };

    /** Spells {@link #KD} in particles on the ground between Dean and the player, thinned by the script's level. */
    private void letters(int time, class_243 deanPos, class_243 at) {
        double lettersLevel = KevDeanCutscene.letters(time);
        if (lettersLevel <= 0.05 || time % 3 != 0) return;
        class_243 d = at.method_1020(deanPos).method_18805(1, 0, 1);
        // If the player is directly above or on Dean, the horizontal direction is zero, so +Z is
        // used to keep the normalize defined.
        if (d.method_1027() < 1E-4) d = new class_243(0, 0, 1);
        d = d.method_1029();                                   // from Dean toward the player
        class_243 right = new class_243(-d.field_1350, 0, d.field_1352);
        // The text starts 1.6 blocks from Dean toward the player, and 0.05 up so that it sits just
        // above the floor.
        class_243 origin = deanPos.method_1019(d.method_1021(1.6)).method_1031(0, 0.05, 0);
        double cell = 0.22;
        int cols = KD[0].length();
        for (int row = 0; row < KD.length; row++)
            for (int col = 0; col < cols; col++) {
                if (KD[row].charAt(col) != 'X') continue;
                // Each lit cell shows with a probability equal to the level, so at 0.5 about half
                // of the cells appear each time.
                if (world.field_9229.method_43057() > lettersLevel) continue; // random thinning by the level
                // With 15 columns and 0.22 blocks per cell, the text spans from −1.65 to +1.43
                // blocks across the centre line.
                double across = (col - cols / 2.0) * cell;
                // The middle row (row 2) lies on the origin. Row 0 sits 0.44 toward the player,
                // and row 4 sits 0.44 toward Dean.
                double upward = (row - 2) * -cell;
                class_243 at2 = origin.method_1019(right.method_1021(-across)).method_1019(d.method_1021(upward));
                world.method_14199(net.minecraft.class_2398.field_11207, at2.field_1352, at2.field_1351,
                        at2.field_1350, 1, 0.01, 0, 0.01, 0);
            }
    }

    private void runes(int time) {
        double strength = KevDeanCutscene.runes(time);
        if (strength <= 0.01) return;
        class_243 giftAt = SceneKit.vec(KevDeanCutscene.gift(plan)).method_1031(0, 1.1, 0);
        // The count rounds up, so any strength above 0.01 shows at least one rune; strength 0.3
        // gives 2.
        int count = (int) Math.ceil(5 * strength);
        for (int i = 0; i < count; i++) {
            double angle = time * 0.12 + i * (Math.PI * 2 / count);
            double rad = 1.4 + 0.25 * Math.sin(time * 0.07 + i);
            double dy = 0.4 + 0.6 * Math.sin(time * 0.05 + i * 1.7);
            // With a count of 0, the offsets become one particle's motion vector instead of a
            // spread, so each rune moves along its own angle, radius and height.
            world.method_14199(net.minecraft.class_2398.field_11215, giftAt.field_1352, giftAt.field_1351,
                    giftAt.field_1350, 0, Math.cos(angle) * rad, dy, Math.sin(angle) * rad, 1.0);
        }
    }

    /** Draws an anvil in particles falling onto the gift spot. */
    private void anvil(int time) {
        double progress = KevDeanCutscene.anvil(time);
        if (progress < 0 || time % 2 != 0) return;
        class_243 giftAt = SceneKit.vec(KevDeanCutscene.gift(plan));
        // Drop height: below the ceiling, kept between 1.2 and 4.5 blocks.
        double top = Math.max(1.2, Math.min(4.5, plan.ceiling - 0.6));
        // Progress 0 puts the anvil at full height and 1 lands it on the gift spot. A negative
        // progress means it is not shown.
        double y = giftAt.field_1351 + top * (1.0 - progress);

        // Slabs of the outline, bottom up: height offset, half-width, half-depth.
        double[][] slabs = {
                { 0.00, 0.32, 0.20 },  // foot
                { 0.18, 0.14, 0.10 },  // waist, narrow
                { 0.36, 0.45, 0.20 },  // body
                { 0.52, 0.45, 0.20 },  // upper face
        };
        for (double[] slab : slabs)
            for (int i = 0; i < 6; i++) {
                // u runs from -1 to 1 across the slab's width, front and back edges
                double u = (i / 5.0) * 2 - 1;
                world.method_14199(net.minecraft.class_2398.field_11207, giftAt.field_1352 + u * slab[1],
                        y + slab[0], giftAt.field_1350 + slab[2], 1, 0, 0, 0, 0);
                world.method_14199(net.minecraft.class_2398.field_11207, giftAt.field_1352 + u * slab[1],
                        y + slab[0], giftAt.field_1350 - slab[2], 1, 0, 0, 0, 0);
            }
        // Anvil block particles now and then
        if (time % 10 == 0)
            world.method_14199(new class_2388(net.minecraft.class_2398.field_35434, class_2246.field_10535.method_9564()),
                    giftAt.field_1352, y + 0.5, giftAt.field_1350, 1, 0, 0, 0, 0);
    }

    /** Spawns the reward items at the gift spot with a burst and a sound. */
    private void gift() {
        gifted = true;
        class_243 at = SceneKit.vec(KevDeanCutscene.gift(plan));
        world.method_14199(net.minecraft.class_2398.field_11207, at.field_1352, at.field_1351 + 0.6, at.field_1350,
                40, 0.3, 0.3, 0.3, 0.06);
        world.method_14199(net.minecraft.class_2398.field_11215, at.field_1352, at.field_1351 + 1.0, at.field_1350,
                60, 0.5, 0.5, 0.5, 0.6);
        world.method_43128(null, at.field_1352, at.field_1351, at.field_1350,
                net.minecraft.class_3417.field_19167, net.minecraft.class_3419.field_15256, 0.6f, 1.4f);

        // The rewards are real items, bound to the summoner and protected.
        for (class_1799 stack : rewards.apply(at)) {
            class_1542 it = new class_1542(world, at.field_1352, at.field_1351 + 0.3, at.field_1350, stack, 0, 0.05, 0);
            it.method_6982(60);
            it.method_48349(owner);
            it.method_35190();
            it.method_5684(true);
            world.method_8649(it);
        }
    }

    /** The wave: removes hostile mobs it reaches; other mobs near it stop and look at the player. */
    private void wave(int time, net.minecraft.class_3222 player) {
        double waveValue = KevDeanCutscene.wave(time);
        if (waveValue < 0 || time % 2 != 0) return;
        // The query box always covers the full VANISH_RADIUS; the growing radius then decides who
        // is reached.
        double radius = waveValue * KevDeanCutscene.VANISH_RADIUS;
        for (net.minecraft.class_1308 mob : world.method_8390(net.minecraft.class_1308.class,
                player.method_5829().method_1014(KevDeanCutscene.VANISH_RADIUS),
                e -> !(e instanceof LoreSpirit) && !(e instanceof com.obnonex.crawler.CrawlerEntity))) {
            double d = Math.sqrt(mob.method_5858(player));
            if (mob instanceof net.minecraft.class_1569 || mob instanceof net.minecraft.class_1588) {
                if (d > radius || mob.method_5947()) continue;
                world.method_14199(net.minecraft.class_2398.field_23956, mob.method_23317(),
                        mob.method_23318() + mob.method_17682() / 2, mob.method_23321(), 30, 0.3, 0.5, 0.3, 0.02);
                world.method_14199(net.minecraft.class_2398.field_22247, mob.method_23317(),
                        mob.method_23318() + mob.method_17682() / 2, mob.method_23321(), 20, 0.3, 0.5, 0.3, 0.02);
                mob.method_31472();
                continue;
            }
            // Non-hostile mobs are left in place, but within 4 blocks beyond the wave front they
            // stop and look at the player for the moment.
            if (d <= radius + 4) {
                mob.method_5942().method_6340();
                mob.method_5988().method_6226(player, 20, 20);
            }
        }
    }

    // -------------------------------------------------------------------- light

    /** Lights the key spots of the stage. */
    private void lightsOn() {
        SceneKit.lightsOn(world, lights, java.util.List.of(
                plan.crawler,
                KevDeanCutscene.kevAt(plan, KevDeanCutscene.Phase.ORBIT.start),
                plan.center(),
                plan.player,
                KevDeanCutscene.gift(plan)));
    }

    private void lightsOff() {
        SceneKit.lightsOff(world, lights);
    }

    // ---------------------------------------------------------------- low-level

    private void finish(net.minecraft.class_3222 player) {
        // done is set first so that any later step() call returns false at once.
        done = true;
        // Rewards that the scene has not yet handed out are given here, before the spirits are
        // removed, so a scene that ends always pays out. gift() sets gifted first, so the rewards
        // spawn only once.
        if (!gifted) gift(); // the rewards are never lost
        lightsOff();
        if (!kev.method_31481()) kev.method_31472();
        if (!dean.method_31481()) dean.method_31472();
        if (player != null) {
            class_243 at = SceneKit.vec(KevDeanCutscene.playerAt(plan, KevDeanCutscene.LENGTH));
            player.field_13987.method_14363(at.field_1352, at.field_1351, at.field_1350, playerYaw, playerPitch);
        }
        // Only undoes the invulnerability if the scene itself turned it on; a player who was
        // already protected keeps it.
        SceneKit.unprotect(player, madeInvulnerable);
        send(player, PenumbraPayloads.Cutscene.END);
        if (audience != null) audience.end(true);
        // onDone runs last, after the player is restored and the watchers are released.
        onDone.run();
    }

    /** Ends the scene early; the spirits are released, or removed if the gift was already given. */
    void abort() {
        done = true;
        lightsOff();
        for (LoreSpirit spirit : new LoreSpirit[] { kev, dean }) {
            if (spirit.method_31481()) continue;
            // Once the gift is out, the scene counts as complete: the spirits are removed and
            // onDone runs, as in finish(). Before that, they are only released back to normal and
            // onDone is not called.
            if (gifted) spirit.method_31472();
            else {
                spirit.setInReunion(false);
                spirit.method_5684(false);
                spirit.method_5875(false);
            }
        }
        net.minecraft.class_3222 player = ownerPlayer();
        SceneKit.unprotect(player, madeInvulnerable);
        send(player, PenumbraPayloads.Cutscene.END);
        if (audience != null) audience.end(true);
        if (gifted) onDone.run();
    }
}
