package com.obnonex.core.lore;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * THE SOUNDS OF CHAPTER 3: Kailan's memory, sinister and echo lines, the
 * finale lines of the five, and Kailan's ender breaths and chitters.
 */
public final class Chapter3Sounds
{
	private Chapter3Sounds() { }

	private static final int MEMORIES = 20;
	private static final int SINISTER = 46;
	private static final int ECHOES = 6;
	private static final int BREATHS = 3;
	private static final int CHITTERS = 3;

	/** Finale speakers and how many lines each one has. */
	private static final String[] FINALE_WHO = { "tom", "gui", "kev", "dean", "all", "kai" };
	private static final int[] FINALE_LINES = { 6, 4, 5, 5, 2, 14 };

	/** The events that have a subtitle. */
	public static final List<String> LINES;
	/** Every chapter 3 sound event. */
	public static final List<String> EVENTS;
	static
	{
		final List<String> l = new ArrayList<>();
		for (int i = 1; i <= MEMORIES; i++) l.add(memory(i));
		for (int i = 1; i <= SINISTER; i++) l.add(sinister(i));
		for (int i = 1; i <= ECHOES; i++) l.add(echo(i));
		for (int w = 0; w < FINALE_WHO.length; w++)
			for (int i = 1; i <= FINALE_LINES[w]; i++) l.add(finale(FINALE_WHO[w], i));
		LINES = List.copyOf(l);
		// Vocals without a subtitle.
		for (int i = 1; i <= BREATHS; i++) l.add(breathEnder(i));
		for (int i = 1; i <= CHITTERS; i++) l.add(chitter(i));
		// LoreSounds lists it too, and filters it out of this list.
		l.add("kailan_teleport");
		EVENTS = List.copyOf(l);
	}

	/** The event name of Kailan's memory line n. */
	public static String memory(final int n) { return String.format(Locale.ROOT, "kai_m%02d", n); }

	/** The event name of Kailan's sinister line n. */
	public static String sinister(final int n) { return String.format(Locale.ROOT, "kai_s%02d", n); }

	/** The event name of Kailan's echo n in the observatory. */
	public static String echo(final int n) { return String.format(Locale.ROOT, "kai_e%02d", n); }

	/** The event name of finale line n of who: tom, gui, kev, dean, all or kai. */
	public static String finale(final String who, final int n) { return String.format(Locale.ROOT, "c3_%s_%02d", who, n); }

	/** The event name of Kailan's ender breath / chitter n. */
	public static String breathEnder(final int n) { return String.format(Locale.ROOT, "kai_v_breath_ender_%02d", n); }
	public static String chitter(final int n) { return String.format(Locale.ROOT, "kai_v_chitter_%02d", n); }

	/** Subtitle key for a chapter 3 line, or null. */
	public static String lineKey(final String event)
	{
		return LINES.contains(event) ? "penumbra.c3.line." + event : null;
	}
}
