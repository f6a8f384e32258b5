package com.obnonex.core.lore;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * THE SOUNDS OF THE TWO HOUSES: the numbered house lines of Tom and Gui,
 * plus the extra voices and mechanism sounds.
 */
public final class HouseSounds
{
	private HouseSounds() { }

	/** House lines per twin. */
	public static final int TOM_LINES = 15;
	public static final int GUI_LINES = 15;

	// Extra voices: not numbered house lines.
	public static final String TOM_SPUTTER       = "tom_v_sputter";
	public static final String TOM_LAUGH_WARM   = "tom_v_laugh_warm";
	public static final String GUI_LAUGH_OPEN   = "gui_v_laugh_open";

	// The mechanisms.
	public static final String CRANK      = "house_crank";
	public static final String LINE_TWANG = "house_line_twang";
	public static final String ARMOR_POP  = "house_armor_pop";
	public static final String REEL_CATCH = "house_reel_catch";
	public static final String ROPE_UNCOIL= "house_rope_uncoil";
	public static final String CAULDRON_DUNK = "house_cauldron_dunk";
	public static final String SWITCH_CLUNK  = "house_switch_clunk";
	public static final String LAMP_FIZZLE   = "house_lamp_fizzle";
	public static final String LAMPS_ON      = "house_lamps_on";

	/** Every house sound event. */
	public static final List<String> EVENTS;
	static
	{
		final List<String> l = new ArrayList<>();
		for (int i = 1; i <= TOM_LINES; i++) l.add(tom(i));
		for (int i = 1; i <= GUI_LINES; i++) l.add(gui(i));
		// The order is 15 Tom lines, 15 Gui lines, then the 12 extras: 42 events in all.
		l.addAll(List.of(TOM_SPUTTER, TOM_LAUGH_WARM, GUI_LAUGH_OPEN,
				CRANK, LINE_TWANG, ARMOR_POP, REEL_CATCH, ROPE_UNCOIL, CAULDRON_DUNK, SWITCH_CLUNK, LAMP_FIZZLE, LAMPS_ON));
		EVENTS = List.copyOf(l);
	}

	/** The event name of Tom's / Gui's house line n. */
	public static String tom(final int n) { return String.format(Locale.ROOT, "tom_h%02d", n); }
	public static String gui(final int n) { return String.format(Locale.ROOT, "gui_h%02d", n); }

	/** Subtitle key for a house line, or null. */
	public static String lineKey(final String event)
	{
		// matches() tests the whole name, so only exactly two digits qualify. "gui_h07" gives
		// "penumbra.house.line.gui_h07"; the extra voices give null.
		return event.matches("(tom|gui)_h\\d\\d") ? "penumbra.house.line." + event : null;
	}
}
