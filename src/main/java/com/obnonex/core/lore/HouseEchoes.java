package com.obnonex.core.lore;

import com.obnonex.core.SoundLengths;

import java.util.ArrayList;
import java.util.List;

/**
 * THE HOUSES RECORD THEIR TENSION.
 *
 * Timed sound scenes (echoes) of the Chapter-1 houses, each triggered by
 * stepping on a spot or looking at it, and each remembered by its bit in
 * the house's heard score. All of the logic is Minecraft-free.
 */
public final class HouseEchoes
{
	private HouseEchoes() { }

	/** Which house the echo belongs to (and, therefore, which score remembers it). */
	public enum House { TOM, GUI }

	/** How the scene is triggered: by walking through, or by LOOKING where it is. */
	public enum Trigger { STEP, LOOK }

	/** One layer of a scene: at a point of it, some tick after the whole thing began. */
	public record Beat(int tick, String event, int[] at, float volume)
	{
		/** Whether the beat is a spoken line (it has a subtitle key). */
		public boolean line() { return LoreSounds.lineKey(event) != null; }
		/** With the namespace spelled out. */
		public String id() { return event.contains(":") ? event : "penumbra:" + event; }
	}

	/**
	 * A timed SCENE: its bit in the score, where and how it triggers, the
	 * echo it has to follow (-1 = none) and its LAYERS.
	 */
	public record Echo(
			int bit,
			House house,
			String name,
			Trigger trigger,
			int[] spot,
			double reach,
			int after,
			List<Beat> beats)
	{
		/** The SCENE length: when the last layer ends. */
		public int length()
		{
			// An echo with no beats has length 0.
			int end = 0;
			for (Beat b : beats)
				end = Math.max(end, b.tick() + SoundLengths.ticksOr(b.id(), 1.0F, 40));
			return end;
		}
	}

	/** The farthest a beat is played from the listener; farther beats are
	    pulled in toward the ear. */
	public static final double AUDIBLE_FAR = 9.5;

	/** MINIMUM SILENCE between one echo ending and the next beginning. */
	public static final double GAP = 20.0;

	/** Half-angle of the look cone, widened by the spot's apparent size. */
	public static final double LOOK_DEG = 14.0;

	/** Default pause between layers. */
	static final int PAUSE = 8;

	static int[] p(final int x, final int y, final int z) { return new int[] { x, y, z }; }

	/** Sequenced construction of a scene: the timing math lives HERE,
	    not in each scene. */
	static final class B
	{
		final List<Beat> beats = new ArrayList<>();
		int lastStart, lastEnd;
		/** The SPEECH slot of the last voice: the pacer's clock, in the scene's own ticks. */
		DialoguePacer.Line lastLine;

		/** A layer entering {@code gap} ticks after the previous ones end. */
		B say(final String event, final int gap, final int[] at, final float vol)
		{
			// The first layer starts gap ticks into the scene. Later layers start gap ticks after
			// every earlier layer has ended, not only the last one.
			final int t = beats.isEmpty() ? gap : lastEnd + gap;
			return add(t, event, at, vol);
		}
		/** A layer after a pause of 8 ticks, with no position, at full volume. */
		B say(final String event) { return say(event, PAUSE, null, 1.0F); }
		/** A layer entering {@code delay} ticks after the previous one started (overlapping it). */
		B with(final String event, final int delay, final int[] at, final float vol)
		{
			// lastStart then moves to this beat, so chained with() calls are each timed from the
			// previous beat.
			return add(lastStart + delay, event, at, vol);
		}
		private B add(int t, final String event, final int[] at, final float vol)
		{
			int len = SoundLengths.ticksOr(
					event.contains(":") ? event : "penumbra:" + event, 1.0F, 40);
			// Only spoken lines are paced. Other sounds keep their requested tick and do not
			// change lastLine.
			if (LoreSounds.lineKey(event) != null)
			{
				len = DialoguePacer.voiceTicks(event, 60);
				final DialoguePacer.Line line = new DialoguePacer.Line(t, len, speaker(event), 0);
				// A voice line can only be pushed later, to the end of the previous voice line
				// plus the pacer gap, never earlier.
				if (lastLine != null)
					t = Math.max(t, lastLine.tick() + lastLine.len()
							+ DialoguePacer.gap(lastLine, line));
				lastLine = new DialoguePacer.Line(t, len, line.speaker(), line.mood());
			}
			beats.add(new Beat(t, event, at, vol));
			lastStart = t;
			// The max keeps a short overlapping layer from pulling the scene end back.
			lastEnd = Math.max(lastEnd, t + len);
			return this;
		}
		/** THE SPEAKER of a voice cue: the part of the event before the first '_'. */
		static int speaker(String event)
		{
			final int u = event.indexOf('_');
			// Example: "gui_v_scream" gives the speaker of "gui". An event with no '_' uses the
			// whole name.
			return (u < 0 ? event : event.substring(0, u)).hashCode();
		}
	}

	public static final List<Echo> ALL;

	// Every echo of both houses, beats in the scene's own ticks.
	static
	{
		final List<Echo> l = new ArrayList<>();

		// Bits must be unique and within 0..31, because they index an int score. Each after value
		// names the bit of another echo here.
		l.add(new Echo(0, House.TOM,
				"o balde",
				Trigger.STEP, p(6, 1, 5), 1.3, -1, new B()
				.say("house_bucket_prank",    2, p(6, 3, 4), 0.9f)
				.with("gui_v_scream",        8, p(6, 1, 4), 0.55f)
				.say(Chapter1Sounds.guiEcho(1),          2, p(6, 1, 4), 1.0f)
				.say("tom_v_laugh_big_echo",   2, p(8, 1, 8), 0.8f)
				.with(Chapter1Sounds.tomEcho(1),          30, p(8, 1, 8), 1.0f)
				.beats));

		l.add(new Echo(1, House.TOM,
				"a ideia",
				Trigger.STEP, p(6, 1, 1), 1.5, -1, new B()
				.say("minecraft:block.tripwire.attach", 4, p(1, 2, 1), 0.5f)
				.say(Chapter1Sounds.tomEcho(2),          6, p(2, 1, 1), 1.0f)
				.say(Chapter1Sounds.guiEcho(2),           8, p(5, 1, 1), 1.0f)
				.beats));

		l.add(new Echo(2, House.TOM,
				"é de leve",
				Trigger.LOOK, p(9, 2, 5), 6.0, -1, new B()
				.say(Chapter1Sounds.guiEcho(3),  4, p(7, 1, 6), 1.0f)
				.say(Chapter1Sounds.tomEcho(3),  8, p(8, 1, 5), 1.0f)
				.beats));

		l.add(new Echo(3, House.TOM,
				"o alçapão",
				Trigger.STEP, p(6, 1, 7), 1.3, -1, new B()
				.say("house_trapdoor",      2, p(6, 1, 9), 0.8f)
				.say("tom_v_hum",          10, p(4, 1, 6), 0.8f)
				.beats));

		l.add(new Echo(4, House.TOM,
				"só um teste",
				Trigger.LOOK, p(3, 1, 5), 6.0, 3, new B()
				.say(Chapter1Sounds.tomEcho(4),   4, p(4, 1, 5), 1.0f)
				.say("mem_piston_click",  6, p(3, 2, 5), 0.8f)
				.beats));

		l.add(new Echo(5, House.TOM,
				"três, dois",
				Trigger.LOOK, p(8, 4, 7), 7.0, 4, new B()
				.say(Chapter1Sounds.tomEcho(5),       4, p(8, 1, 7), 1.0f)
				.say("mem_piston_click",  4, p(8, 3, 7), 0.9f)
				.with("mem_line_tension", 4, p(8, 3, 7), 0.9f)   // the line that holds it up
				.with("tom_v_gasp",     26, p(8, 1, 7), 0.7f)
				.beats));

		// THE GUI HOUSE: floor offset g; its cave floor is gf.
		final int g = 10;
		// With g = 10 the cave floor is at 1.
		final int gf = g - 9;

		l.add(new Echo(6, House.GUI,
				"o mapa",
				Trigger.LOOK, p(2, g + 1, 7), 6.0, -1, new B()
				.say(Chapter1Sounds.guiEcho(4),  4, p(3, g + 1, 6), 1.0f)
				.say(Chapter1Sounds.tomEcho(6),  4, p(2, g + 1, 5), 1.0f)
				.say("tom_v_laugh_big_echo",   2, p(2, g + 1, 5), 0.8f)
				.with("gui_v_laugh_shy_echo",  6, p(3, g + 1, 6), 0.8f)
				.beats));

		l.add(new Echo(7, House.GUI,
				"a cama",
				Trigger.LOOK, p(2, g + 1, 3), 6.0, -1, new B()
				.say("gui_v_sob",               2, p(3, g + 1, 4), 0.6f)
				.say(Chapter1Sounds.guiEcho(5),  6, p(3, g + 1, 4), 1.0f)
				.beats));

		l.add(new Echo(8, House.GUI,
				"o canto do olho",
				Trigger.STEP, p(6, g + 1, 4), 1.2, 7, new B()
				.say(Chapter1Sounds.guiEcho(6),  6, p(4, g + 1, 4), 0.85f)
				.beats));

		l.add(new Echo(9, House.GUI,
				"o topo da escada",
				Trigger.STEP, p(12, g + 1, 1), 1.5, -1, new B()
				.say("minecraft:block.stone.step", 2, p(12, g, 3), 0.5f)
				.say("minecraft:block.stone.step", 6, p(12, g - 1, 4), 0.45f)
				.say(Chapter1Sounds.guiEcho(7),     6, p(12, g - 1, 4), 1.0f)
				.beats));

		l.add(new Echo(10, House.GUI,
				"o meio da escada",
				Trigger.STEP, p(12, g - 3, 5), 1.5, 9, new B()
				.say(Chapter1Sounds.tomEcho(7),      4, p(12, g + 1, 2), 0.8f)
				.say("gui_v_gasp",                  2, p(12, g - 3, 6), 0.9f)
				.with("minecraft:block.stone.break", 6, p(12, g - 5, 7), 0.6f)
				.with("house_torch_out",            8, p(12, g - 5, 7), 0.9f)
				.beats));

		l.add(new Echo(11, House.GUI,
				"a gruta",
				Trigger.STEP, p(9, gf + 1, 10), 2.0, -1, new B()
				.say("cave_drip_loop",                 2, p(9, gf + 4, 10), 0.8f)
				.with(Chapter1Sounds.guiScare(7),     120, p(6, gf + 1, 11), 0.6f)
				.beats));

		ALL = List.copyOf(l);
	}

	/** The whole record of one house. */
	public static List<Echo> of(final House h)
	{
		return ALL.stream().filter(e -> e.house() == h).toList();
	}

	/**
	 * A SCENE BEGINS under three conditions: (1) this player has not heard it
	 * (its bit is OFF in the house's score); (2) if it follows another echo,
	 * that one has been heard; AND (3) no other scene is playing right now and
	 * GAP has elapsed since the last one ended.
	 */
	public static boolean ready(final Echo e, final int heard, final boolean playing,
	                            final double now, final double lastEnd)
	{
		// In Java, 1 << 32 wraps to 1, so a bit of 32 or more would alias a lower echo.
		if (playing || (heard & (1 << e.bit())) != 0) return false;
		if (e.after() >= 0 && (heard & (1 << e.after())) == 0) return false;
		// The gap is inclusive: exactly GAP after the last end is enough. now and lastEnd must use
		// the same units.
		return now - lastEnd >= GAP;
	}

	/** The TRIGGER of an echo (see the overload below). */
	public static boolean triggered(final Echo e, final double[] feet, final double[] eye,
	                                final double[] look, final double[] spot, final boolean clear)
	{
		return triggered(e.trigger(), e.reach(), feet, eye, look, spot, clear);
	}

	/**
	 * The HEARING CEILING: a beat farther than AUDIBLE_FAR from the ear is
	 * moved along the line to it, to exactly that distance.
	 */
	public static double[] audible(final double[] ear, final double[] at)
	{
		final double dx = at[0] - ear[0];
		final double dy = at[1] - ear[1];
		final double dz = at[2] - ear[2];
		final double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
		// A copy is returned so the caller never shares the input array. d = 0 also lands here, so
		// the division below never sees zero.
		if (d <= HouseEchoes.AUDIBLE_FAR) return at.clone();
		// Example: a beat 19 away gives k = 0.5, so it is moved halfway toward the ear.
		final double k = HouseEchoes.AUDIBLE_FAR / d;
		return new double[] { ear[0] + dx * k, ear[1] + dy * k, ear[2] + dz * k };
	}

	/** The layers that start in the tick window (from, to]. */
	public static List<Beat> due(final Echo e, final int from, final int to)
	{
		final List<Beat> out = new ArrayList<>(2);
		for (final Beat b : e.beats())
			if (b.tick() > from && b.tick() <= to) out.add(b);
		return out;
	}

	/**
	 * The TRIGGER. STEP: your feet are within reach of the spot horizontally and
	 * about on its level. LOOK: the spot is within reach, falls inside the look
	 * cone (widened by its apparent size), and the line of sight is clear.
	 */
	public static boolean triggered(final Trigger trigger, final double reach, final double[] feet,
	                                final double[] eye, final double[] look, final double[] spot,
	                                final boolean clear)
	{
		if (trigger == Trigger.STEP)
		{
			// only the horizontal distance counts; the height must stay within 1.2 of the floor
			final double dx = feet[0] - spot[0];
			final double dz = feet[2] - spot[2];
			// Height is measured from half a block below the spot's y. A spot at y=1 accepts feet
			// between -0.7 and 1.7.
			final double dy = feet[1] - (spot[1] - 0.5);
			return Math.abs(dy) <= 1.2 && dx * dx + dz * dz <= reach * reach;
		}
		// angular size: a spot of radius 0.5 widens the cone as it gets closer
		final double dx = spot[0] - eye[0];
		final double dy = spot[1] - eye[1];
		final double dz = spot[2] - eye[2];
		final double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
		// Closer than 0.5 means inside the spot itself. It also keeps d off zero in the division
		// below.
		if (d > reach || d < 0.5 || !clear) return false;
		final double l = Math.sqrt(look[0] * look[0] + look[1] * look[1] + look[2] * look[2]);
		// A zero look vector gives 0/0 = NaN here, and the comparison below is then false.
		final double cos = (dx * look[0] + dy * look[1] + dz * look[2]) / (d * l);
		// The widening is atan2(0.5, d). At d=2 the half-angle becomes about 28 degrees; at d=6
		// about 18.8.
		return cos >= Math.cos(Math.toRadians(HouseEchoes.LOOK_DEG + Math.toDegrees(Math.atan2(0.5, d))));
	}
}
