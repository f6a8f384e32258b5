package com.obnonex.core.lore;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * THE SOUNDS OF CHAPTER 2: Kev's numbered lines, the memory lines of Kev and
 * Dean, and the words Dean says when he catches you.
 */
public final class Chapter2Sounds
{
	private Chapter2Sounds() { }

	private static final int KEV_LINES = 17;
	private static final int KEV_MEMORIES = 6;
	private static final int DEAN_MEMORIES = 11;
	private static final int DEAN_WORDS = 3;

	/** The events that have a subtitle: Kev's lines and the memory lines. */
	public static final List<String> LINES;
	/** Every chapter 2 sound event: the lines, then Dean's words. */
	public static final List<String> EVENTS;
	static
	{
		final List<String> l = new ArrayList<>();
		for (int i = 1; i <= KEV_LINES; i++) l.add(kev(i));
		for (int i = 1; i <= KEV_MEMORIES; i++) l.add(kevMemory(i));
		for (int i = 1; i <= DEAN_MEMORIES; i++) l.add(deanMemory(i));
		LINES = List.copyOf(l);
		for (int i = 0; i < DEAN_WORDS; i++) l.add(deanWord(i));
		EVENTS = List.copyOf(l);
	}

	/** The event name of Kev's line n. */
	public static String kev(final int n) { return String.format(Locale.ROOT, "kev_%02d", n); }

	/** The event name of Kev's / Dean's memory line n. */
	public static String kevMemory(final int n) { return String.format(Locale.ROOT, "kev_m%02d", n); }
	public static String deanMemory(final int n) { return String.format(Locale.ROOT, "dean_m%02d", n); }

	/** The event name of Dean's word, counted from 0. */
	public static String deanWord(final int word) { return String.format(Locale.ROOT, "dean_w%02d", word + 1); }

	/** Subtitle key for a chapter 2 line, or null. */
	public static String lineKey(final String event)
	{
		return LINES.contains(event) ? "penumbra.c2.line." + event : null;
	}
}
