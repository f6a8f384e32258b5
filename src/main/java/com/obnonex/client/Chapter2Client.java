/*
 * Plays a client-side memory scene and its side effects from lore events. onEvent dispatches each
 * event kind. start decodes the packed data word, builds the scene frame from the marker position
 * and, when the overlay flag is set, swaps blocks while recording the originals in saved. onTick
 * advances tick, fires cues, refreshes the ambient loop, props and particles, and calls stop at
 * the scene length; stop puts saved blocks back and clears the playing state. renderWorld and
 * renderHud read the same static scene, tick, cues and frame each frame to draw ghosts, screen
 * tints, spoken lines and the truce candle. All state is static, so only one scene plays at a
 * time, and start stops any running one first.
 */
package com.obnonex.client;

import com.obnonex.client.rig.RigWorld;
import com.obnonex.core.CrtEffects;
import com.obnonex.core.lore.LoreSounds;
import com.obnonex.core.lore.MemoryProps;
import com.obnonex.core.lore.MemoryScenes;
import com.obnonex.core.lore.TerrorSpeech;
import com.obnonex.core.rig.BodyPoser;
import com.obnonex.lore.MemoryRooms;
import com.obnonex.net.PenumbraPayloads;
import com.obnonex.net.PenumbraPayloads.LoreEvent;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_7833;

import org.joml.Vector3f;

/** Клиент сцен-воспоминаний: призраки, реплики, звуки, частицы, props и HUD. */
public final class Chapter2Client {
	private Chapter2Client() {
	}

	// ===== текстуры и цвета призраков ====
	static final class_2960 DEAN_GHOST = class_2960.method_60655("penumbra",
			"textures/entity/rig/memoria_dean.png");
	static final class_2960 KEV_GHOST = class_2960.method_60655("penumbra",
			"textures/entity/rig/memoria_kev.png");
	static final class_2960 TOM_GHOST = class_2960.method_60655("penumbra",
			"textures/entity/rig/memoria_tom.png");

	/**
	 * The RGB values colour the pulsing glow shells in the non-shader path; the TINT values below
	 * colour the body itself.
	 */
	static final int DEAN_RGB = 0xFFB25E;
	static final int KEV_RGB = 0x8CD2FF;
	static final int TOM_RGB = 0xD8DAE6;
	static final int DEAN_TINT = 0xFFD9AE, KEV_TINT = 0xC4E4FF, TOM_TINT = 0xB4B8CC;

	/**
	 * One unseeded generator serves particle spread, render jitter and candle flame height.
	 */
	private static final Random RND = new Random();
	/** Модель призраков, создаётся при первом рендере. */
	private static HumanFormModel model;

	// ===== сцена ====
	private static MemoryScenes.Scene scene;
	/**
	 * Empty until start fills it; playCues and lineAt both read this list.
	 */
	private static List<MemoryScenes.Cue> cues = java.util.List.of();
	/**
	 * Taken from bit 0x10 of the start data; it selects the cue set, the scene length and the
	 * warmth curve.
	 */
	private static boolean last;
	/**
	 * -1 marks no running scene; start sets 0 and onTick adds one per call.
	 */
	private static int tick = -1;
	private static class_243 marker = class_243.field_1353;
	private static MemoryProps.Frame frame;
	private static boolean overlay;
	/** Блоки под сценой до MemoryRooms — чтобы вернуть их при остановке. */
	private static final Map<class_2338, class_2680> saved = new LinkedHashMap<>();
	/**
	 * Holds the most recently started ambient sound so stop can halt it.
	 */
	private static class_1113 loop;

	// ===== подпись реплики вне сцены =====
	private static String subtitle;
	/**
	 * Measured on the now() clock; showLine sets it 70 ticks ahead.
	 */
	private static long subtitleUntil;

	/** Показать подпись реплики по имени звукового события, если подписи включены. */
	public static void showLine(String event) {
		// When subtitles are off for the current mode, any earlier subtitle is left as it was.
		if (!TerrorSpeech.subtitles(ModeClient.mode()))
			return;

		// An event with no line key changes nothing.
		String key = LoreSounds.lineKey(event);
		if (key == null)
			return;

		subtitle = key;
		// renderHud shows the line until this moment, fading it in and out over 6 ticks at each
		// end.
		subtitleUntil = now() + 70;
	}

	// ===== перемирие ====
	private static long peaceUntil;
	/**
	 * Kept so the candle can scale its height by the fraction of time left.
	 */
	private static long peaceTotal;

	static final double SHADER_GHOST = 0.5;
	static final double NEAR_FULL = 2.3;
	static final double NEAR_GONE = 0.9;
	static final double POSE_BLEND = 7.0;
	static final double WALK_PHASE = 2.7;
	static final double RUN_PHASE = 2.1;

	/**
	 * Each LoreEvent kind goes to its own handler; unknown kinds fall through to the empty
	 * default.
	 */
	public static void onEvent(PenumbraPayloads.LoreEvent ev) {
		class_310 mc = class_310.method_1551();
		switch (ev.kind()) {
			case LoreEvent.DEAN_CATCH -> {
				JumpscareClient.triggerDean(ev.data());
			}
			case LoreEvent.MEMORY_START -> start(ev);
			case LoreEvent.MEMORY_STOP -> stop(mc);
			case LoreEvent.SUBTITLE -> {
				List<String> lines = LoreSounds.LINES;
				// The index check makes an out-of-range data value do nothing instead of throwing.
				if (ev.data() >= 0 && ev.data() < lines.size())
					showLine(lines.get(ev.data()));
			}
			case LoreEvent.PEACE -> {
				// Data is raised to at least 1 and multiplied by 20, so data 30 gives 600 ticks,
				// while 0 or -5 gives 20.
				peaceTotal = Math.max(1, ev.data()) * 20L;
				peaceUntil = now() + peaceTotal;
			}
			case LoreEvent.AFFECTION -> {
				CrtEffects.pulse(0.08F, 10);
			}
			default -> {
			}
		}
	}

	private static long now() {
		class_310 mc = class_310.method_1551();
		// With field_1687 null this returns 0, and the subtitle and truce timers are compared
		// against that value.
		return mc.field_1687 == null ? 0 : mc.field_1687.method_8510();
	}

	private static void start(PenumbraPayloads.LoreEvent ev) {
		Marks.reset();
		class_310 mc = class_310.method_1551();
		// Stopping first restores any blocks and sound left by a previous scene before the new one
		// overwrites saved and loop.
		stop(mc);

		int d = ev.data();
		// The data word packs several fields: the low 4 bits give the scene, 0x10 the last flag,
		// 0x40 the overlay flag and bits 8–11 the rotation. For d = 0x352: scene 2, last true,
		// overlay true, rotation 3.
		scene = MemoryScenes.scene(d & 0xF);
		last = (d & 0x10) != 0;
		cues = MemoryScenes.cues(scene, last);
		overlay = (d & 0x40) != 0;

		// Фрейм сцены от блока маркера; поворот — d>>8&0xF
		marker = new class_243(ev.x(), ev.y(), ev.z());
		var mb = class_2338.method_49637(marker.field_1352, marker.field_1351 + 0.01, marker.field_1350);
		frame = MemoryProps.Frame.of(mb.method_10263(), mb.method_10264(), mb.method_10260(),
				MemoryProps.marker(scene.number()), d >> 8 & 0xF);

		tick = 0;
		if (overlay && mc.field_1687 != null) {
			// Each cell's current state is recorded before MemoryRooms.apply changes it, so stop
			// can put the originals back.
			saved.clear();
			for (var c : MemoryRooms.cells(frame, scene.number()))
				saved.put(c.method_10062(), mc.field_1687.method_8320(c));
			MemoryRooms.apply(mc.field_1687, frame, scene.number(), MemoryProps.initial(scene.number()));
		}
		// Реплики на тике 0 звучат сразу.
		playCues(mc, -1, 0);
	}

	private static void stop(class_310 mc) {
		Marks.reset();
		// Blocks are restored with flag 2 only when field_1687 exists. saved is cleared in either
		// case, so entries held when field_1687 is null are dropped.
		if (!saved.isEmpty() && mc.field_1687 != null) {
			for (var e : saved.entrySet())
				mc.field_1687.method_8652(e.getKey(), e.getValue(), 2);
		}
		saved.clear();
		if (loop != null)
			mc.method_1483().method_4870(loop);
		loop = null;
		// cues, frame, marker and overlay keep their old values; a null scene is what marks
		// playback as over.
		scene = null;
		tick = -1;
	}

	public static boolean memoryPlaying() {
		return scene != null;
	}

	// ----- кадр =====
	static void onTick(class_310 mc) {
		if (scene == null)
			return;
		// If field_1687 or field_1724 goes null mid-scene, the scene ends rather than touching
		// null state.
		if (mc.field_1687 == null || mc.field_1724 == null) {
			stop(mc);
			return;
		}
		int prev = tick;
		tick++;
		playCues(mc, prev, tick);
		// The loop starts at tick 11 while loop is null and is then reissued at ticks 411, 811 and
		// so on. It is not started within the last 100 ticks of the scene.
		if (tick > 10 && tick < MemoryScenes.length(scene, last) - 100
				&& (loop == null || (tick - 11) % 400 == 0)) {
			loop = sound("memory_ambient_loop", class_3419.field_15256, mc.field_1724.method_19538(), 0.6f);
		}
		props(mc, prev, tick);
		particles(mc);
		// This fires once in scene 2, on the tick MemoryScenes.kevAt reports.
		if (scene.number() == 2 && tick == MemoryScenes.kevAt(scene))
			CrtEffects.pulse(0.15F, 6);
		if (tick >= MemoryScenes.length(scene, last)) {
			stop(mc);
		}
	}

	/** Звуки и реплики на тиках (prev, to]. Голос звучит от фигуры, если она есть в сцене. */
	private static void playCues(class_310 mc, int prev, int to) {
		// A cue fires when its tick is in (prev, to], so consecutive calls never repeat or skip
		// one. The ambient loop cue is left out here because onTick schedules it.
		for (var c : cues) {
			if (c.tick() <= prev || c.tick() > to || c.event().equals("memory_ambient_loop"))
				continue;
			// By default the sound comes from 1.4 above field_1724's position. When the speaker
			// has a state, it moves to 1.5 above that figure.
			class_243 at = mc.field_1724.method_19538().method_1031(0, 1.4, 0);
			if (c.who() != null) {
				MemoryScenes.Figure f = scene.figure(c.who());
				// Math.max samples a figure that enters after the cue at its entry tick, so early
				// lines still have a place.
				var st = f == null ? null : MemoryScenes.at(scene, f, Math.max(c.tick(), f.in()));
				if (st != null)
					at = world(st).method_1031(0, 1.5, 0);
			}
			boolean voice = c.line() != null;
			// Cues with a line use field_15246 and other cues use field_15256, so voices and
			// effects follow separate volume categories.
			sound(c.event(), voice ? class_3419.field_15246 : class_3419.field_15256, at, 1f);
			if (c.event().equals("mem_scratch_wall"))
				sparks(mc, c.tick());
		}
	}

	private static class_1113 sound(String event, class_3419 cat, class_243 at, float vol) {
		var s = new class_1109(class_3414.method_47908(class_2960.method_60655("penumbra", event)),
				cat, vol, 1f, class_5819.method_43047(), at.field_1352, at.field_1351, at.field_1350);
		class_310.method_1551().method_1483().method_4873(s);
		// The instance is returned so onTick can keep the ambient loop and stop it later.
		return s;
	}

	private static class_243 world(double x, double y, double z) {
		double[] w = frame.world(x, y, z);
		return new class_243(w[0], w[1], w[2]);
	}

	private static class_243 at(int[] cell, double ox, double oy, double oz) {
		double[] w = frame.at(cell, ox, oy, oz);
		return new class_243(w[0], w[1], w[2]);
	}

	/** Props: блоки комнаты по времени; в сцене 3 — штрихи счёта с пылью. */
	private static void props(class_310 mc, int prev, int to) {
		int n = scene.number();
		if (overlay)
			MemoryRooms.apply(mc.field_1687, frame, n, MemoryProps.at(n, to));
		if (n == 3) {
			// Every tick in (prev, to] is checked, and a stroke is counted when the integer scene
			// time changes between t-1 and t.
			for (int t = prev + 1; t <= to; t++) {
				int st = (int) MemoryProps.sceneTime(3, t), sp = (int) MemoryProps.sceneTime(3, t - 1);
				if (st != sp && MemoryProps.tallyStroke(st)) {
					int count = MemoryProps.tallyCount(st);
					// The scratch sound plays only before scene time 116 and on every third stroke
					// (counts 3, 6, 9…); dust appears for every stroke.
					if (st < 116 && count % 3 == 0)
						sound("mem_scratch_wall", class_3419.field_15256, tallySpot(count), 0.35f);
					dust(mc, tallySpot(count), 3);
				}
			}
		}
		// This is a single burst of 12 particles at the puller, on tick 252 of scene 2.
		if (n == 2 && to == 252) {
			class_243 p = at(MemoryProps.PULLER, 0, 0.5, 0);
			for (int i = 0; i < 12; i++)
				mc.field_1687.method_8406(class_2398.field_11215, p.field_1352, p.field_1351, p.field_1350,
						RND.nextGaussian() * 0.5, 0.3, RND.nextGaussian() * 0.5);
		}
	}

	/**
	 * Marks are laid out in groups of 15 per brick, 5 across and 3 down. For n = 8: i = 7, k = 7,
	 * column 2 and row 1 give across 0.44 and up 0.54.
	 */
	private static class_243 tallySpot(int n) {
		int i = Math.max(0, n - 1), b = MemoryProps.tallyBrick(n);
		int k = i % 15;
		double across = 0.2 + k % 5 * 0.12, up = 0.85 - k / 5 * 0.31;
		return at(MemoryProps.TALLY[b], -0.55, up, -0.5 + across);
	}

	private static void dust(class_310 mc, class_243 p, int count) {
		for (int i = 0; i < count; i++)
			mc.field_1687.method_8406(new class_2390(new Vector3f(0.72f, 0.50f, 0.46f), 0.5f),
					p.field_1352, p.field_1351, p.field_1350, -0.02 + RND.nextGaussian() * 0.01, -0.02,
					RND.nextGaussian() * 0.01);
	}

	/** Мировая точка состояния фигуры. */
	private static class_243 world(MemoryScenes.State st) {
		return world(st.x(), st.y(), st.z());
	}

	/** Частицы сцены. */
	private static void particles(class_310 mc) {
		class_638 w = mc.field_1687;
		int t = tick, n = scene.number();
		// For the first 40 ticks, every third tick, one golden mote appears near the frame centre
		// with a Gaussian spread of 1.2.
		if (t < 40 && t % 3 == 0) {
			class_243 at = world(RND.nextGaussian() * 1.2, 0.1, RND.nextGaussian() * 1.2);
			w.method_8406(new class_2390(new Vector3f(1f, 0.85f, 0.4f), 0.8f),
					at.field_1352, at.field_1351, at.field_1350, 0, 0.04, 0);
		}
		if (n == 1 && t >= 90 && t < 150) {
			// k runs from 0 to 1 over 60 ticks, moving the point along z from -4 to 5 while it
			// bobs. At t = 120, k = 0.5 and z = 0.5.
			double k = (t - 90) / 60.0;
			class_243 at = world(-4.9, 2.6 + 0.3 * Math.sin(k * 9), -4.0 + 9.0 * k);
			w.method_8406(class_2398.field_11240, at.field_1352, at.field_1351, at.field_1350, 0, 0.01, 0);
			w.method_8406(class_2398.field_11251, at.field_1352, at.field_1351, at.field_1350, 0, 0.01, 0);
		}
		if (n == 1 && t >= 430 && t < 470 && t % 2 == 0) {
			class_243 at = world(RND.nextGaussian(), 0.1, RND.nextGaussian());
			w.method_8406(class_2398.field_11239, at.field_1352, at.field_1351, at.field_1350, 0, 0, 0);
		}
		if (n == 1 && t >= 320 && t < 380 && t % 4 == 0) {
			class_243 at = world(0.55, 0.75, 0.8);
			w.method_8406(class_2398.field_11207, at.field_1352, at.field_1351, at.field_1350, 0, 0.01, 0);
		}
		if (n == 2 && t < 536 && t % 6 == 0) {
			// This is a row of 9 points from x -3 to 3 in 0.75 steps, emitted every sixth tick
			// before tick 536.
			for (int i = 0; i <= 8; i++) {
				class_243 at = world(-3.0 + i * 0.75, 0.05, 0.5);
				w.method_8406(new class_2390(new Vector3f(1f, 0.9f, 0.1f), 0.7f),
						at.field_1352, at.field_1351, at.field_1350, 0, 0, 0);
			}
		}
		if (n == 2 && t >= 240 && t < 320 && t % 2 == 0) {
			class_243 at = at(MemoryProps.PULLER, 0, 0.4, 0);
			w.method_8406(class_2398.field_11215, at.field_1352, at.field_1351, at.field_1350,
					RND.nextGaussian() * 0.6, 0.4, RND.nextGaussian() * 0.6);
		}
		if (n == 2 && t >= 620 && t < 760 && t % 9 == 0) {
			class_243 at = at(MemoryProps.PULLER, 0, 0.1, 0);
			w.method_8406(class_2398.field_22247, at.field_1352, at.field_1351, at.field_1350,
					0, -0.02, 0);
		}
		if (n == 2 && t == 460) {
			class_243 at = at(MemoryProps.ANVIL_DOWN, 0, 0.1, 0);
			for (int i = 0; i < 6; i++)
				w.method_8406(class_2398.field_11215, at.field_1352, at.field_1351 + 0.3, at.field_1350, 0, -0.2,
						-0.3);
		}
		// уход фигуры: частицы осыпаются в течение 60 тиков
		for (MemoryScenes.Figure f : scene.figures()) {
			if (t < f.out() || t > f.out() + 60 || t % 2 != 0)
				continue;
			MemoryScenes.State st = MemoryScenes.at(scene, f, t);
			if (st == null)
				continue;
			class_243 at = world(st).method_1031(RND.nextGaussian() * 0.2, (1 - st.fadeFromFeet()) * 1.8
					* RND.nextDouble(), RND.nextGaussian() * 0.2);
			w.method_8406(class_2398.field_23956, at.field_1352, at.field_1351, at.field_1350, 0, -0.02, 0);
		}
	}

	private static void sparks(class_310 mc, int cueTick) {
		int n = scene.number();
		class_243 p;
		// The spark position follows the scene: scene 1 uses the brick stroke active at the cue,
		// scene 3 the tally mark 16 scene-time units ahead, and other scenes the frame centre.
		if (n == 1) {
			int stroke = Math.max(0, MemoryProps.strokeAtCue(cueTick));
			double[] spot = MemoryProps.strokeSpot(stroke);
			p = at(MemoryProps.BRICK, -0.55, spot[1], -0.5 + spot[0]);
		} else if (n == 3) {
			// The +16 lead and the minimum of 1 match propSpot, so sparks land where the writing
			// hand points.
			p = tallySpot(Math.max(1, MemoryProps.tallyCount(MemoryProps.sceneTime(3, cueTick) + 16)));
		} else {
			p = world(0, 0.5, 0);
		}
		for (int i = 0; i < 6; i++)
			mc.field_1687.method_8406(class_2398.field_29644, p.field_1352, p.field_1351, p.field_1350,
					-0.04 + RND.nextGaussian() * 0.03, 0.05, RND.nextGaussian() * 0.05);
		dust(mc, p, 3);
	}

	// ----- рендер =====
	static void renderWorld(class_4587 m, class_4597 vc, class_243 cam, float tickDelta) {
		if (scene == null || vc == null)
			return;
		// The model is built on first use because it needs the loaded layer from method_31974.
		if (model == null)
			model = new HumanFormModel(
					class_310.method_1551().method_31974().method_32072(HumanFormModel.LAYER));

		double t = tick + tickDelta;
		MemoryScenes.Cue line = MemoryScenes.lineAt(cues, t);
		for (MemoryScenes.Figure f : scene.figures()) {
			MemoryScenes.State st = MemoryScenes.at(scene, f, t);
			if (st == null)
				continue;
			// Only the figure whose line is showing gets talk = 1, which reaches its pose as the
			// mouth input.
			float talk = line != null && line.who() == f.who() ? 1f : 0f;
			int seed = f.who().ordinal() + 1;
			var at = Marks.settle(f.who(), world(st));
			float yaw0 = (float) frame.yaw(st.yaw());
			// Size and stretch are passed to pose here; the matrix steps below apply the same KEV
			// and TOM factors on their own.
			float s0 = 0.9375f * (f.who() == MemoryScenes.Who.KEV ? 0.86f : 1.0f);
			float stretch = (f.who() == MemoryScenes.Who.TOM ? 1.35f : 1.0f);
			float drop = pose(f, st, t, talk, seed, at, yaw0, s0, stretch);
			// A figure dissolving from the feet also loses overall opacity in proportion.
			double alpha = st.alpha() * (1 - st.fadeFromFeet());
			// Гаснет вблизи камеры: полностью виден от 2,3 блока, исчезает к 0,9 (плавно, Hermite).
			double near = at.method_1031(0, 1, 0).method_1022(cam);
			// At a distance of 1.6, v = 0.5, so the ease gives an opacity factor of 0.5.
			alpha *= Chapter2Client.smooth01((near - NEAR_GONE) / (NEAR_FULL - NEAR_GONE));
			// Figures that are almost invisible are skipped before the push, so pushes and pops
			// stay paired.
			if (alpha < 0.01)
				continue;
			m.method_22903();
			// редкое дрожание по x
			double jx = RND.nextFloat() < 0.15 ? RND.nextGaussian() * 0.015 : 0;
			// Translation is relative to cam, and drop from pose lowers the body.
			m.method_22904(at.field_1352 - cam.field_1352 + jx, at.field_1351 - cam.field_1351 - drop,
					at.field_1350 - cam.field_1350);
			float yaw = (float) frame.yaw(st.yaw());
			m.method_22907(class_7833.field_40716.rotationDegrees(180 - yaw));
			float s = 0.9375f;
			if (f.who() == MemoryScenes.Who.KEV)
				s *= 0.86f;
			if (f.who() == MemoryScenes.Who.TOM)
				m.method_22905(1f, 1.35f, 1f); // TOM вытянут по вертикали
			// The negative x and y scale flips the model into this space; the -1.501 shift then
			// drops it so its feet sit at the anchor.
			m.method_22905(-s, -s, s);
			m.method_46416(0, -1.501f, 0);
			int rgb = switch (f.who()) {
				case DEAN -> DEAN_RGB;
				case KEV -> KEV_RGB;
				default -> TOM_RGB;
			};
			int tint = switch (f.who()) {
				case DEAN -> DEAN_TINT;
				case KEV -> KEV_TINT;
				default -> TOM_TINT;
			};
			class_2960 tex = f.who() == MemoryScenes.Who.KEV ? KEV_GHOST
					: f.who() == MemoryScenes.Who.TOM ? TOM_GHOST : DEAN_GHOST;

			alpha *= flicker(t, f.who().ordinal());
			// a is clamped to 255 and used as the top byte of the body colour in the non-shader
			// path.
			int a = (int) Math.round(255 * Math.min(1.0, alpha));
			if (GlimpseRenderer.IrisShadow.shaders()) { // с шейдерами — только тело, половина яркости
				model.render(m, vc.getBuffer(class_1921.method_23026(tex)), 0xF000F0, class_4608.field_21444,
						GlowPerson.scaled(tint, alpha * SHADER_GHOST));
			} else { // без шейдеров — полупрозрачное тело и пульсирующие оболочки
				model.render(m, vc.getBuffer(class_1921.method_23689(tex)), 0xF000F0, class_4608.field_21444,
						(a << 24) | tint);
				// pulse ranges from 0.5 to 1.0, and each figure's phase is offset by its ordinal.
				float pulse = 0.75f + 0.25f * (float) Math.sin(t * 0.09 + f.who().ordinal());
				GlowPerson.shells(model, m, vc, tex, GlowPerson.scaled(rgb, alpha * 0.9 * pulse),
						GlowPerson.scaled(rgb, alpha * 0.35 * pulse));
			}
			m.method_22909();
		}

	}

	/** Мерцание: база ~0,9 с мелкими волнами и коротким провалом раз в 83 тика. */
	static double flicker(double t, int who) {
		// The two waves keep the value between 0.80 and 1.00. The who*37 offset makes figures dip
		// at different times; at t = 2 for who 0 the dip factor is about 0.73.
		double f = 0.90 + 0.06 * Math.sin(t * 0.37 + who * 2.1) + 0.04 * Math.sin(t * 1.9 + who * 5.3);
		double cycle = (t + who * 37) % 83.0;
		if (cycle < 5.0)
			f *= 1.0 - 0.28 * Math.sin(cycle / 5.0 * Math.PI);
		return f;
	}

	/** Hermite-ease 0..1 (3v²−2v³). */
	private static double smooth01(double v) {
		// v is clamped to [0, 1], so the result stays in range; v = 0.25 gives 0.15625.
		v = v < 0 ? 0 : v > 1 ? 1 : v;
		return v * v * (3 - 2 * v);
	}

	/** Позирует модель по состоянию таймлайна: опора, руки на предмет, смена позы.
	 *  Возвращает опускание тела. */
	private static float pose(MemoryScenes.Figure f, MemoryScenes.State st, double t, float talk, int seed,
			class_243 at, float yaw, float s, float stretch) {
		RigWorld rw = new RigWorld(class_310.method_1551().field_1687, at, yaw, s, stretch);
		// TOM poses on BodyPoser.Ground.FLAT and other figures on rw; model.scale combines size
		// and stretch.
		model.ground = f.who() == MemoryScenes.Who.TOM ? BodyPoser.Ground.FLAT : rw;
		model.scale = s * stretch;

		// руки — на предмет, который держит поза
		model.handTargets[1] = model.handTargets[0] = null;
		class_243 spot = propSpot(st.pose(), (int) t);
		if (spot != null) {
			double[] m = rw.toModel(spot);
			model.handTargets[0] = new double[] { m[0], m[1] + 0.6, m[2] + 2.6 };
			if (st.pose() == MemoryScenes.Pose.WRITE)
				model.handTargets[1] = new double[] { m[0] + 5.5, m[1] + 1.5, m[2] + 2.4 };
		}

		// смена позы смешивается первые 7 тиков; дальше и без смены — поза напрямую
		if (st.from() != st.pose() && !(st.since() >= POSE_BLEND)) {
			// This samples just before the change to get the distance already travelled in the
			// previous pose.
			MemoryScenes.State before = MemoryScenes.at(scene, f, t - st.since() - 0.01);
			double prevTravel = before == null ? 0 : before.travelled();
			return model.memoryBlend(st.from(), prevTravel, st.pose(), st.travelled(), st.since() / POSE_BLEND,
					(float) t, talk, seed);
		}
		return model.memoryPose(st.pose(), (float) t, st.travelled(), talk, seed);
	}

	/** Точка предмета, за который держится поза; null — поза без хвата. */
	private static class_243 propSpot(MemoryScenes.Pose pose, int t) {
		int n = scene.number();
		// In scene 1, the hand follows the last brick stroke at or before scene time + 6, or
		// stroke 0 if none has started.
		if (n == 1 && pose == MemoryScenes.Pose.SCRATCH) {
			int stroke = 0;
			double sceneT = MemoryProps.sceneTime(1, t);
			for (int i = 0; i < MemoryProps.BRICK_STROKES.size(); i++)
				if (MemoryProps.BRICK_STROKES.get(i) <= sceneT + 6) stroke = i;
			double[] spot = MemoryProps.strokeSpot(stroke);
			return at(MemoryProps.BRICK, -0.55, spot[1], -0.5 + spot[0]);
		}
		if (n == 3 && pose == MemoryScenes.Pose.WRITE)
			return tallySpot(Math.max(1, MemoryProps.tallyCount(MemoryProps.sceneTime(3, t) + 16)));
		return null;
	}

	private static float lerp(float a, float b, float k) {
		return a + (b - a) * k;
	}

	// ----- HUD =====
	public static void renderHud(class_332 ctx) {
		class_310 mc = class_310.method_1551();
		int w = ctx.method_51421(), h = ctx.method_51443();

		if (scene != null) {
			// The value from method_60637 is added to the integer tick, as renderWorld adds
			// tickDelta, so overlays move between ticks.
			double t = tick + mc.method_60646().method_60637(false);

			// тёплая золотая заливка с бегущей светлой полосой
			double warm = MemoryScenes.warmth(scene, last, t);
			if (warm > 0) {
				// The alpha byte is 34 × warm, so warm = 0.5 gives 17. The light band moves 1.7
				// pixels per tick and wraps over h + 30, starting 15 above the top.
				ctx.method_25294(0, 0, w, h, ((int) (34 * warm) << 24) | 0xC89A3C);
				int band = (int) ((t * 1.7) % (h + 30)) - 15;
				ctx.method_25294(0, band, w, band + 6, ((int) (22 * warm) << 24) | 0xFFFFFF);
			}
			double lava = MemoryScenes.lava(scene, t);
			if (lava > 0)
				ctx.method_25294(0, 0, w, h, ((int) (110 * lava) << 24) | 0xFF6A10);

			// Black is drawn after warm and lava, so it covers them; the spoken line is drawn
			// after it and stays readable.
			double black = MemoryScenes.black(scene, t);
			if (black > 0)
				ctx.method_25294(0, 0, w, h, (int) (255 * black) << 24);

			MemoryScenes.Cue c = MemoryScenes.lineAt(cues, t);
			// A scene line lasts 70 ticks from its cue: age is the time since the cue and left is
			// the time until the end.
			if (c != null)
				line(ctx, mc.field_1772, class_2561.method_43471(c.line()), (int) (t - c.tick()),
						(int) (c.tick() + 70 - t), w, h);
		}
		// The out-of-scene subtitle shows only while no scene runs, so the scene's own line takes
		// priority.
		if (scene == null && subtitle != null && now() < subtitleUntil) {
			long left = subtitleUntil - now();
			line(ctx, mc.field_1772, class_2561.method_43471(subtitle), (int) (70 - left), (int) left, w, h);
		}
		// The truce candle is hidden during a cutscene.
		if (!CutsceneClient.active())
			peace(ctx, mc.field_1772, w);
	}

	private static void line(class_332 ctx, class_327 tr, class_2561 t, int age, int left, int w,
			int h) {
		// Opacity ramps over 6 ticks at both ends; at age 3 it is 127. Values below 8 are not
		// drawn.
		int a = (int) (255 * Math.max(0, Math.min(1, Math.min(age, left) / 6.0)));
		if (a < 8)
			return;
		Subtitle.draw(ctx, tr, t, h - 64, a, 0xE8E4DC);
	}

	/** Свеча-таймер перемирия с обратным отсчётом мм:сс. */
	private static void peace(class_332 ctx, class_327 tr, int w) {
		// left counts ticks on the now() clock; nothing is drawn when no truce is running.
		long left = peaceUntil - now();
		if (left <= 0 || peaceTotal <= 0)
			return;
		int x = 8, y = 8;
		double k = (double) left / peaceTotal;
		// The candle body shrinks from 16 to 6 pixels as time runs out; k = 0.5 gives 11.
		int body = 6 + (int) Math.round(10 * k);
		ctx.method_25294(x + 2, y + 18 - body, x + 7, y + 18, 0xD0E8E0C8);
		ctx.method_25294(x + 1, y + 18, x + 8, y + 19, 0xD0907860);
		// In the last 200 ticks the flame shrinks and fades, and it disappears once under 10 ticks
		// remain.
		double flame = left < 200 ? left / 200.0 : 1.0;
		if (flame > 0.05) {
			// The height picks 3 or 4 at random each frame, which makes the flame flicker.
			int fh = (int) Math.round((3 + RND.nextInt(2)) * flame);
			int top = y + 18 - body - fh - 1;
			ctx.method_25294(x + 3, top, x + 6, y + 18 - body, ((int) (220 * flame) << 24) | 0xFFC040);
			ctx.method_25294(x + 4, top - 1, x + 5, top + 1, ((int) (255 * flame) << 24) | 0xFFF0B0);
		}
		// Ticks are divided by 20 and shown as m:ss; left = 1500 gives 75 and shows 1:15.
		long s = left / 20;
		ctx.method_51439(tr, class_2561.method_43470(String.format(Locale.ROOT, "%d:%02d", s / 60, s % 60)),
				x + 12, y + 6, 0xB0E8E0D0, false);
	}
}
