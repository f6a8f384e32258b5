package com.obnonex.core.lore;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * THE SOUNDS OF CHAPTER 1: the numbered scare lines of Tom and Gui (the hunt)
 * and their echo lines (the houses). Every one of them is a spoken line.
 */
public final class Chapter1Sounds
{
	private Chapter1Sounds() { }

	/** Lines per twin. */
	private static final int TOM_SCARES = 9;
	private static final int GUI_SCARES = 8;
	private static final int TOM_ECHOES = 7;
	private static final int GUI_ECHOES = 7;

	/** Every chapter 1 sound event. */
	public static final List<String> EVENTS;
	static
	{
		final List<String> l = new ArrayList<>();
		for (int i = 1; i <= TOM_SCARES; i++) l.add(tomScare(i));
		for (int i = 1; i <= GUI_SCARES; i++) l.add(guiScare(i));
		for (int i = 1; i <= TOM_ECHOES; i++) l.add(tomEcho(i));
		for (int i = 1; i <= GUI_ECHOES; i++) l.add(guiEcho(i));
		EVENTS = List.copyOf(l);
	}

	/** The event name of Tom's / Gui's scare line n. */
	public static String tomScare(final int n) { return String.format(Locale.ROOT, "tom_s%02d", n); }
	public static String guiScare(final int n) { return String.format(Locale.ROOT, "gui_s%02d", n); }

	/** The event name of Tom's / Gui's echo line n. */
	public static String tomEcho(final int n) { return String.format(Locale.ROOT, "tom_e%02d", n); }
	public static String guiEcho(final int n) { return String.format(Locale.ROOT, "gui_e%02d", n); }

	/** Subtitle key for a chapter 1 line, or null. */
	public static String lineKey(final String event)
	{
		return EVENTS.contains(event) ? "penumbra.c1.line." + event : null;
	}
}
