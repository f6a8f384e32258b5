/*
 * Builds three scripted memory scenes, numbered 11 to 13, in the static initializer and answers
 * per-tick questions about them. Each memory has figure keyframes, sorted sound cues, prop state
 * changes, beats that carry Enderman lines, pumpkin intervals, and optional white-out and
 * ghost-dragon windows. After each memory is built, its beat lines go to MemoryScenes.warpOf to
 * get a pacing warp. If that warp is not the identity, every stored tick is moved to real time.
 * The query methods then take real ticks, and dragon and scopeFollows convert back to scene time
 * through the same warp.
 */
package com.obnonex.core.lore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * As três memórias de Kailan. Cada uma é uma cena (cenas 11–13), com estado de
 * prop por cenário (primeiro_bloco / janela / regras / luneta / abobora).
 */
public final class KailanMemories {

	/**
	 * Holds only static data and helpers, so it cannot be instantiated.
	 */
	private KailanMemories() {}

	// ───────── shared script: triggers & layout ─────────
	public static final int COUNT = 3;
	/**
	 * Equal to number(1) and to the lower bound that isKailan accepts.
	 */
	public static final int FIRST = 11;
	public static final double TRIGGER = 4.0;
	public static final double ABORT = 12.0;
	public static final double REPLAY_CROUCH = 2.0;
	public static final double TRUCE = 10.0;

	// ───────── helpers ─────────
	static int s(double seconds) { return MemoryScenes.s(seconds); }
	/** Número de cena da memória n (1→11, 2→12, 3→13). */
	public static int number(int n) { return 10 + n; }
	/** inverso de {@link #number} — n da memória (1..3) a partir do número de cena. */
	public static int memory(int number) { return number - 11 + 1; }

	/**
	 * The place where a beat is staged; it is carried through warping unchanged.
	 */
	public enum Where { BRIDGE, WINDOW, BESIDE, PARAPET }
	/**
	 * from and to bound the beat, line is an event id or null, and lineAt is its tick or -1. Only
	 * beats with a line and lineAt at or above 0 become Enderman cues for the warp.
	 */
	public record Beat(int from, int to, Where where, String line, int lineAt) {}
	/**
	 * From tick on, the prop with this name takes this state; props() keeps the latest state per
	 * name.
	 */
	public record Prop(int tick, String prop, int state) {}
	/**
	 * pumpkin holds half-open tick intervals, and each white or dragon field of -1 means the
	 * window is absent. After static init, all of these ticks are real ticks.
	 */
	public record Memory(int n, MemoryScenes.Scene scene, List<Prop> props, List<Beat> beats,
			int[][] pumpkin, int whiteFrom, int whiteTo, int dragonFrom, int dragonTo,
			String journal) {}

	/**
	 * Indexed by memory number minus 1; the static initializer replaces each entry with its warped
	 * copy.
	 */
	private static final Memory[] ALL = new Memory[3];
	/** Warp de ritmo de cada memória (tempo de cena ↔ tick real). */
	private static final DialoguePacer.Warp[] WARPS = new DialoguePacer.Warp[3];

	/** tick real → tempo de cena (warp da memória). */
	static double sceneTime(Memory m, double tick) {
		// If no warp is stored, the tick is treated as scene time unchanged.
		DialoguePacer.Warp w = WARPS[m.n() - 1];
		return w == null ? tick : w.scene(tick);
	}

	/** tick de cena → tick real (warp da memória). */
	static int realTick(Memory m, int sceneTick) {
		// If no warp is stored, the scene tick is returned as the real tick.
		DialoguePacer.Warp w = WARPS[m.n() - 1];
		return w == null ? sceneTick : w.realTick(sceneTick);
	}

	static {
		// ── MEMÓRIA 1 — primeiro_bloco
		List<MemoryScenes.Key> k1 = List.of(
				new MemoryScenes.Key(s(2), 0, 0, -11, 0, MemoryScenes.Pose.WALK),
				new MemoryScenes.Key(s(5), 0, 0, -2.6, 0, MemoryScenes.Pose.STAND),
				new MemoryScenes.Key(s(6.4), 0, 0, -2.6, 70, MemoryScenes.Pose.STAND),
				new MemoryScenes.Key(s(7.6), 0, 0, -2.6, -70, MemoryScenes.Pose.STAND),
				new MemoryScenes.Key(s(8.5), 0, 0, -2.6, 180, MemoryScenes.Pose.LAUGH),
				new MemoryScenes.Key(s(11), 0, 0, -2.6, 90, MemoryScenes.Pose.LOOK_SIDE),
				new MemoryScenes.Key(s(16), 0, 0, -2.6, 80, MemoryScenes.Pose.LAUGH),
				new MemoryScenes.Key(s(19.5), 0, 0, -2, 0, MemoryScenes.Pose.KNEEL),
				new MemoryScenes.Key(s(21), 0, 0, -2, 0, MemoryScenes.Pose.SCRATCH),
				new MemoryScenes.Key(s(25.5), 0, 0, -2, 0, MemoryScenes.Pose.WALK),
				new MemoryScenes.Key(s(26.5), 0, 0, -1, 180, MemoryScenes.Pose.SIT_FLOOR),
				new MemoryScenes.Key(s(32), 0, 0, -1, 180, MemoryScenes.Pose.HEAD_IN_HANDS),
				new MemoryScenes.Key(s(34.5), 0, 0, -1, 180, MemoryScenes.Pose.SIT_FLOOR),
				new MemoryScenes.Key(s(36), 0, 0, -1, 0, MemoryScenes.Pose.WALK),
				new MemoryScenes.Key(s(37.8), 1, 0, 5.8, 0, MemoryScenes.Pose.BUTTON),
				new MemoryScenes.Key(s(40), 1, 0, 5.8, 0, MemoryScenes.Pose.FROZEN));       // imóvel
		// Order does not matter here, because scene() copies the cues and sorts them by tick.
		List<MemoryScenes.Cue> c1 = new ArrayList<>(List.of(
				cue(0, "kai_memory_found", null), cue(0.5, "kai_memory_ambient_loop", null),
				cue(2.2, "kai_v_breath_pumpkin_01", MemoryScenes.Who.KAILAN),
				cue(5, Chapter3Sounds.memory(1), MemoryScenes.Who.KAILAN),
				cue(8.6, "kai_v_laugh_soft_01", MemoryScenes.Who.KAILAN),
				cue(11, Chapter3Sounds.memory(2), MemoryScenes.Who.KAILAN),
				cue(16, Chapter3Sounds.memory(3), MemoryScenes.Who.KAILAN),
				cue(21, "kai_scratch_stone", MemoryScenes.Who.KAILAN),
				cue(22, "kai_scratch_stone", MemoryScenes.Who.KAILAN),
				cue(23, Chapter3Sounds.memory(4), MemoryScenes.Who.KAILAN),
				cue(26.5, Chapter3Sounds.memory(5), MemoryScenes.Who.KAILAN),
				cue(32, Chapter3Sounds.memory(6), MemoryScenes.Who.KAILAN),
				cue(36.5, "kai_v_sigh_happy_01", MemoryScenes.Who.KAILAN),
				cue(40, "kai_memory_end", null)));
		// Memory 1 is scene 11 and lasts s(46). The block moves from TODAY to MEMORY at 21.6 s,
		// after the two scratch cues, then to TODAY_GLOW at 40 s. It has one bridge beat with its
		// line at 38.2 s, one pumpkin interval, and no white or dragon window.
		ALL[0] = new Memory(1,
				scene(1, 46, List.of(
						new MemoryScenes.Figure(MemoryScenes.Who.KAILAN, k1, s(2), s(40)))
						, c1),
				List.of(new Prop(0, "primeiro_bloco", KailanProps.TODAY),
						new Prop(s(21.6), "primeiro_bloco", KailanProps.MEMORY),
						new Prop(s(40), "primeiro_bloco", KailanProps.TODAY_GLOW)),
				List.of(new Beat(s(38), s(40.5), Where.BRIDGE,
						Chapter3Sounds.sinister(6), s(38.2))),
				new int[][]{{s(2), s(36.6)}}, -1, -1, -1, -1, "kailan_memory1");

		// ── MEMÓRIA 2 — janela
		List<MemoryScenes.Key> k2 = List.of(
				new MemoryScenes.Key(s(2), -1.4, 0, 1.6, 270, MemoryScenes.Pose.SIT_FLOOR),
				new MemoryScenes.Key(s(8), -1.4, 0, 1.6, 0, MemoryScenes.Pose.WALK),
				new MemoryScenes.Key(s(9), -1, 0, 4.7, 0, MemoryScenes.Pose.WRITE),
				new MemoryScenes.Key(s(13), -1, 0, 4.7, 10, MemoryScenes.Pose.STAND),
				new MemoryScenes.Key(s(14), -1, 0, 4.7, 350, MemoryScenes.Pose.LAUGH),
				new MemoryScenes.Key(s(18), -1, 0, 4.7, 270, MemoryScenes.Pose.WALK),
				new MemoryScenes.Key(s(19.4), 0.9, 0, 0.7, 270, MemoryScenes.Pose.STAND),
				new MemoryScenes.Key(s(23), 0.9, 0, 0.7, 270, MemoryScenes.Pose.WRITE),
				new MemoryScenes.Key(s(28), 0.9, 0, 0.7, 270, MemoryScenes.Pose.STAND),
				new MemoryScenes.Key(s(33), 0.9, 0, 0.7, 120, MemoryScenes.Pose.WALK),
				new MemoryScenes.Key(s(34.5), -0.9, 0, 4.3, 180, MemoryScenes.Pose.SIT_FLOOR),
				new MemoryScenes.Key(s(37), -0.9, 0, 4.3, 180, MemoryScenes.Pose.HEAD_IN_HANDS),
				new MemoryScenes.Key(s(43), -0.9, 0, 4.3, 180, MemoryScenes.Pose.FROZEN)); // imóvel
		List<MemoryScenes.Cue> c2 = new ArrayList<>(List.of(
				cue(0, "kai_memory_found", null), cue(0.5, "kai_memory_ambient_loop", null),
				cue(0.6, "kai_window_wind", null),
				cue(4, Chapter3Sounds.memory(7), MemoryScenes.Who.KAILAN),
				cue(9, "kai_chalk_write", MemoryScenes.Who.KAILAN),
				cue(9.4, Chapter3Sounds.memory(8), MemoryScenes.Who.KAILAN),
				cue(13.5, Chapter3Sounds.memory(9), MemoryScenes.Who.KAILAN),
				cue(19.5, Chapter3Sounds.memory(10), MemoryScenes.Who.KAILAN),
				cue(23, "kai_paint_scrape", MemoryScenes.Who.KAILAN),
				cue(24, Chapter3Sounds.memory(11), MemoryScenes.Who.KAILAN),
				cue(28.2, "kai_v_gasp_01", MemoryScenes.Who.KAILAN),
				cue(30, Chapter3Sounds.memory(12), MemoryScenes.Who.KAILAN),
				cue(33, "kai_v_sigh_01", MemoryScenes.Who.KAILAN),
				cue(37, Chapter3Sounds.memory(13), MemoryScenes.Who.KAILAN),
				cue(43, "kai_memory_end", null),
				cue(46, "kailan_stare_static", null)));
		// Mutable, because the loop below appends the rule stages.
		List<Prop> p2 = new ArrayList<>(List.of(
				new Prop(0, "janela", KailanProps.WINDOW_FRESH), new Prop(0, "regras", KailanProps.RULES_FOUR),
				new Prop(s(23.6), "janela", KailanProps.WINDOW_HOLE),
				new Prop(s(28), "janela", KailanProps.WINDOW_EYES),
				new Prop(s(32), "janela", KailanProps.WINDOW_HOLE), new Prop(s(43), "janela", KailanProps.WINDOW_GLOW),
				new Prop(s(43), "regras", KailanProps.RULES_STRUCK), new Prop(s(46), "janela", KailanProps.WINDOW_EYES),
				new Prop(s(48), "janela", KailanProps.WINDOW_GLOW)));
		// Adds states 1 to 4 at 10.1, 10.8, 11.5 and 12.2 s, after the chalk line at 9.4 s. They
		// are appended after later ticks, so sortedProps must reorder them.
		for (int i = 1; i <= 4; i++) p2.add(new Prop(s(9.4 + 0.7 * i), "regras", i));   // estágios 1–4 das regras
		// The window beat has a null line and lineAt of -1, so only the beside beat adds a cue to
		// the warp.
		ALL[1] = new Memory(2,
				scene(2, 52, List.of(
						new MemoryScenes.Figure(MemoryScenes.Who.KAILAN, k2, s(2), s(43)))
						, c2),
				sortedProps(p2),
				List.of(
						new Beat(s(46), s(48), Where.WINDOW, null, -1),
						new Beat(s(49), s(52), Where.BESIDE, Chapter3Sounds.sinister(12), s(49.3))),
				new int[][]{{s(23), s(33)}}, -1, -1, -1, -1, "kailan_memory2");

		// ── MEMÓRIA 3 — luneta
		List<MemoryScenes.Key> k3 = List.of(
				new MemoryScenes.Key(s(2), -3.2, 0, 0.3, 270, MemoryScenes.Pose.WALK),
				new MemoryScenes.Key(s(3.6), -0.2, 0, 0, 270, MemoryScenes.Pose.STAND),
				new MemoryScenes.Key(s(7), -0.2, 0, 0, 330, MemoryScenes.Pose.WALK),
				new MemoryScenes.Key(s(8), -0.6, 0, 1, 0, MemoryScenes.Pose.BUTTON),
				new MemoryScenes.Key(s(11), -0.6, 0, 1, 120, MemoryScenes.Pose.WALK),
				new MemoryScenes.Key(s(12.2), 0.7, 0, -1, 180, MemoryScenes.Pose.BUTTON),
				new MemoryScenes.Key(s(15), 0.7, 0, -1, 200, MemoryScenes.Pose.STAND),
				new MemoryScenes.Key(s(16), 0.3, 0, -0.6, 270, MemoryScenes.Pose.STAND),
				new MemoryScenes.Key(s(23), 0.3, 0, -0.6, 270, MemoryScenes.Pose.HANG),
				new MemoryScenes.Key(s(27), 0.3, 0, -0.6, 300, MemoryScenes.Pose.STAND),
				new MemoryScenes.Key(s(29), 0.3, 0, -0.6, 270, MemoryScenes.Pose.COVER_MOUTH),
				new MemoryScenes.Key(s(33), 0.3, 0, -0.6, 90, MemoryScenes.Pose.LAUGH),
				new MemoryScenes.Key(s(36), 0.3, 0, -0.6, 90, MemoryScenes.Pose.STAND),
				new MemoryScenes.Key(s(37.6), 0.3, 0, -0.6, 90, MemoryScenes.Pose.FROZEN)); // imóvel
		// The Enderman has a single standing key, and its figure runs only from 36 s to 37.6 s.
		List<MemoryScenes.Key> ender = List.of(
				new MemoryScenes.Key(s(36), -2.8, 0, -0.4, 270, MemoryScenes.Pose.STAND));
		List<MemoryScenes.Cue> c3 = new ArrayList<>(List.of(
				cue(0, "kai_memory_found", null), cue(0.5, "kai_memory_ambient_loop", null),
				cue(2.2, "kai_v_breath_pumpkin_01", MemoryScenes.Who.KAILAN),
				cue(3.6, Chapter3Sounds.memory(14), MemoryScenes.Who.KAILAN),
				cue(7.4, "kai_telescope_turn", null),
				cue(8, Chapter3Sounds.memory(15), MemoryScenes.Who.KAILAN),
				cue(12.6, "kai_pumpkin_set", null),
				cue(13, Chapter3Sounds.memory(16), MemoryScenes.Who.KAILAN),
				cue(16, "kai_v_breath_deep_01", MemoryScenes.Who.KAILAN),
				cue(19, "kai_ghost_dragon_pass", null),
				cue(23, Chapter3Sounds.memory(17), MemoryScenes.Who.KAILAN),
				cue(27, "kai_dragon_eye", null),
				cue(29, Chapter3Sounds.memory(18), MemoryScenes.Who.KAILAN),
				cue(33, Chapter3Sounds.memory(19), MemoryScenes.Who.KAILAN),
				cue(36.8, Chapter3Sounds.memory(20), MemoryScenes.Who.KAILAN),
				cue(37.6, "kai_white_hush", null),
				cue(47, "kailan_appear_soft", null),
				cue(53, "kai_v_whimper_ender_01", null),
				cue(56, "kailan_teleport", null),
				cue(58, "kai_memory_end", null)));
		List<Prop> p3 = new ArrayList<>(List.of(
				new Prop(0, "luneta", KailanProps.SCOPE_MEMORY), new Prop(s(12.6), "abobora", KailanProps.MEMORY),
				new Prop(s(44), "luneta", KailanProps.SCOPE_TODAY), new Prop(s(44), "abobora", KailanProps.TODAY),
				new Prop(s(53), "abobora", KailanProps.TODAY_GLOW),
				new Prop(s(58), "luneta", KailanProps.SCOPE_GLOW)));
		// Memory 3 has a white window from 37.6 to 44 s and a dragon window from 19 to 41 s, which
		// matches the first and last dragon waypoint times.
		ALL[2] = new Memory(3,
				scene(3, 62, List.of(
						new MemoryScenes.Figure(MemoryScenes.Who.KAILAN, k3, s(2), s(37.6)),
						new MemoryScenes.Figure(MemoryScenes.Who.ENDERMAN, ender, s(36), s(37.6)))
						, c3),
				sortedProps(p3),
				List.of(new Beat(s(47), s(56), Where.PARAPET,
						Chapter3Sounds.sinister(13), s(49))),
				new int[][]{{s(2), s(12.4)}}, s(37.6), s(44),
				s(19), s(41),
				"kailan_memory3");
		// warp de cada memória; fora da identidade, os ticks passam para o tempo real
		for (int i = 0; i < 3; i++) {
			Memory m = ALL[i];
			// Rebuilds the sinister lines as Enderman cues so the warp sees them next to the
			// scene's own cues.
			List<MemoryScenes.Cue> sinister = new ArrayList<>();
			for (Beat b : m.beats()) if (b.line() != null && b.lineAt() >= 0)
				sinister.add(new MemoryScenes.Cue(b.lineAt(), b.line(), MemoryScenes.Who.ENDERMAN));
			DialoguePacer.Warp w = MemoryScenes.warpOf(m.scene(), sinister);
			WARPS[i] = w;
			// With an identity warp, the stored ticks are already real, so the memory is kept as
			// built.
			if (w.identity()) continue;
			List<Prop> props = new ArrayList<>();
			for (Prop pr : m.props()) props.add(new Prop(w.realTick(pr.tick()), pr.prop(), pr.state()));
			List<Beat> beats = new ArrayList<>();
			for (Beat b : m.beats()) beats.add(new Beat(w.realTick(b.from()), w.realTick(b.to()),
					b.where(), b.line(), b.lineAt() < 0 ? -1 : w.realTick(b.lineAt())));
			// New arrays are built instead of writing into the unwarped memory's arrays.
			int[][] pmp = new int[m.pumpkin().length][];
			for (int j = 0; j < pmp.length; j++)
				pmp[j] = new int[]{w.realTick(m.pumpkin()[j][0]), w.realTick(m.pumpkin()[j][1])};
			// The -1 sentinels are kept as -1 rather than passed through realTick. The journal id
			// and memory number are copied unchanged.
			ALL[i] = new Memory(m.n(), MemoryScenes.remap(m.scene(), w), List.copyOf(props),
					List.copyOf(beats), pmp,
					m.whiteFrom() < 0 ? -1 : w.realTick(m.whiteFrom()),
					m.whiteTo() < 0 ? -1 : w.realTick(m.whiteTo()),
					m.dragonFrom() < 0 ? -1 : w.realTick(m.dragonFrom()),
					m.dragonTo() < 0 ? -1 : w.realTick(m.dragonTo()), m.journal());
		}
	}

	/**
	 * Converts the cue time from seconds to ticks through s().
	 */
	private static MemoryScenes.Cue cue(double sec, String event, MemoryScenes.Who who) {
		return new MemoryScenes.Cue(s(sec), event, who);
	}

	/**
	 * Puts the cues in tick order. Cues with the same tick keep their list order because List.sort
	 * is stable. The scene number comes from number(n), so n=1 gives 11, and the remaining fields
	 * are left empty, -1 or null.
	 */
	private static MemoryScenes.Scene scene(int n, double seconds,
			List<MemoryScenes.Figure> figures, List<MemoryScenes.Cue> cues) {
		List<MemoryScenes.Cue> l = new ArrayList<>(cues);
		l.sort((a, b) -> Integer.compare(a.tick(), b.tick()));
		return new MemoryScenes.Scene(number(n), s(seconds), figures, Collections.unmodifiableList(l),
				List.of(), -1, -1, -1, -1, null, null);
	}

	/**
	 * The stable sort keeps entries with the same tick in list order, so in props() the later
	 * entry for the same name wins.
	 */
	private static List<Prop> sortedProps(List<Prop> l) {
		List<Prop> c = new ArrayList<>(l);
		c.sort((a, b) -> Integer.compare(a.tick(), b.tick()));
		return Collections.unmodifiableList(c);
	}

	/**
	 * Clamps out-of-range input instead of failing: n=0 returns memory 1 and n=7 returns memory 3.
	 */
	public static Memory get(int n) { return ALL[Math.max(1, Math.min(3, n)) - 1]; }

	/**
	 * True only for 11, 12 and 13.
	 */
	public static boolean isKailan(int sceneNumber) {
		return sceneNumber >= 11 && sceneNumber < 14;
	}

	/** Estados de prop no tick (último ≤ tick por cenário). */
	public static Map<String, Integer> props(Memory m, double tick) {
		// Each prop with tick at or below the given tick overwrites earlier ones with the same
		// name. Because the props are sorted, the result is the latest state, and the keys keep
		// the order of first appearance. For memory 3 at tick 0, only luneta is present, since
		// abobora first appears at 12.6 s.
		Map<String, Integer> out = new LinkedHashMap<>();
		for (Prop p : m.props()) if (p.tick() <= tick) out.put(p.prop(), p.state());
		return out;
	}

	/**
	 * initial counts only tick-0 props, while last counts every prop because no tick exceeds
	 * Integer.MAX_VALUE.
	 */
	public static Map<String, Integer> initial(Memory m) { return props(m, 0); }
	public static Map<String, Integer> last(Memory m) { return props(m, Integer.MAX_VALUE); }

	public static boolean pumpkin(Memory m, double tick) {
		// Each interval includes its start and excludes its end.
		for (int[] r : m.pumpkin()) if (tick >= r[0] && tick < r[1]) return true;
		return false;
	}

	/** Intensidade do branco: sobe em 6 ticks e desce nos últimos 60. */
	public static double white(Memory m, double tick) {
		// Returns 0 when there is no window or the tick is outside it. whiteTo itself is still
		// inside the window.
		if (m.whiteFrom() < 0 || tick < m.whiteFrom() || tick > m.whiteTo()) return 0;
		// Ramps up linearly, so 3 ticks after whiteFrom gives 0.5.
		if (tick < m.whiteFrom() + 6) return (tick - m.whiteFrom()) / 6.0;
		// Holds at 1 until 60 ticks before whiteTo, then falls linearly, so whiteTo minus 30 gives
		// 0.5.
		double down = m.whiteTo() - 60;
		return tick < down ? 1 : 1 - (tick - down) / 60.0;
	}

	/**
	 * Peak ghost opacity, which dragonAlpha scales by fade and breathing.
	 */
	public static final double DRAGON_ALPHA = 0.42;

	/** {x,y,z,yaw} do dragão fantasma no tick; null = sem dragão nesse tick. */
	public static double[] dragon(Memory m, double tick) {
		// Returns null when there is no window or the tick is outside it.
		if (m.dragonFrom() < 0 || tick < m.dragonFrom() || tick > m.dragonTo()) return null;
		// {x, y, z, t(s)} — t no tempo da cena
		double[][] path = {
				{-6, 34, -150, 19}, {-2, 20, -40, 24}, {0, 7.5, 0, 27},
				{4, 16, 40, 30},
				{40, 34, 90, 35},
				{90, 46, 40, 41}};
		// Treats scene time as 20 ticks per second, so the path follows the warp-free timing.
		double sec = sceneTime(m, tick) / 20.0;   // posição anda no tempo da cena
		// Moves to the last waypoint whose time is at or below sec; before 19 s, it stays on the
		// first waypoint.
		int i = 0;
		while (i + 1 < path.length && path[i + 1][3] <= sec) i++;
		double[] a = path[i], b = path[Math.min(i + 1, path.length - 1)];
		// After the last waypoint, b equals a and k is 0, so the dragon holds there. At 25.5 s, a
		// is the 24 s point and b is the 27 s point, so k is 0.5. Smoothstep keeps 0.5, which
		// gives x -1, y 13.75 and z -20.
		double k = b == a || b[3] <= a[3] ? 0 : (sec - a[3]) / (b[3] - a[3]);
		k = Math.max(0, Math.min(1, k));
		k = k * k * (3 - 2 * k);                       // smoothstep — deslize, não tique
		double x = a[0] + (b[0] - a[0]) * k, y = a[1] + (b[1] - a[1]) * k, z = a[2] + (b[2] - a[2]) * k;
		// The heading is fixed for each segment, not interpolated. For the 24 to 27 s segment, dx
		// is 2 and dz is 40, which gives about -2.9 degrees.
		double yaw = Math.toDegrees(Math.atan2(-(b[0] - a[0]), b[2] - a[2]));   // bússola MC (atan2(-dx,dz))
		return new double[]{x, y, z, yaw};
	}

	/** Alpha do fantasma no tick (0 fora da janela). Fade-in nos primeiros 30t,
	 *  fade-out nos últimos 40t. */
	public static double dragonAlpha(Memory m, double tick) {
		// Outside the window or without one, the ghost is fully transparent.
		if (m.dragonFrom() < 0 || tick < m.dragonFrom() || tick > m.dragonTo()) return 0;
		// The fade-in reaches 1 after 30 ticks, and the fade-out stays at 1 until 40 ticks before
		// dragonTo. Taking the minimum handles both ends, so 15 ticks in gives 0.5.
		double in = Math.min(1, (tick - m.dragonFrom()) / 30.0);
		double out = Math.min(1, (m.dragonTo() - tick) / 40.0);
		double k = Math.min(in, out);
		// Smoothstep eases the fade at both ends. The breathing factor swings between 0.76 and
		// 1.0, so peak alpha varies between about 0.32 and 0.42.
		k = k * k * (3 - 2 * k);
		// …e respira (onda lenta)
		return DRAGON_ALPHA * k * (0.88 + 0.12 * Math.sin(tick * 0.15));
	}

	/** Verdadeiro a cada 10 ticks desde o início do dragão, até 28,5 s de cena. */
	public static boolean scopeFollows(Memory m, double tick) {
		// The int cast truncates the tick, so any tick from dragonFrom plus 10 up to just under
		// dragonFrom plus 11 matches. The 28.5 s limit is compared in scene ticks after sceneTime
		// undoes the warp.
		return m.dragonFrom() >= 0 && tick >= m.dragonFrom() && sceneTime(m, tick) <= s(28.5)
				&& ((int) tick - m.dragonFrom()) % 10 == 0;
	}
}
