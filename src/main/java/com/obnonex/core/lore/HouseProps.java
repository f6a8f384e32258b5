package com.obnonex.core.lore;

import com.obnonex.core.structure.GuiHousePlan;
import com.obnonex.core.structure.TomHousePlan;

import java.util.ArrayList;
import java.util.List;

/**
 * OBJECTS WITH HISTORY: things which change on the house's clock.
 *
 * The data is a pure table: each change has a tick and a stage; the state of
 * any object at any moment is the MAXIMUM stage of everything that has already
 * happened to it (idempotent, monotonic).
 */
public final class HouseProps
{
	private HouseProps() { }

	/** WHAT KIND of thing changes: its highest stage and its block. */
	public enum Kind
	{
		BUCKET(3, "penumbra:balde_porta"),
		SCORE(1, "penumbra:placar_porta"),
		LINES(3, "penumbra:linhas_viga"),
		BEAM(1, "penumbra:viga_marcada"),
		ROD(2, "penumbra:vara_gui"),
		MAP(4, "penumbra:mapa_parede"),
		ROPE(3, "penumbra:corda_mergulho"),
		LAMP(2, "penumbra:lampada_tom"),
		SWITCH(1, "penumbra:interruptor_tom");

		public final int max;
		public final String block;

		Kind(final int max, final String block)
		{
			this.max = max;
			this.block = block;
		}
	}

	/** ONE mechanism: its kind, which part, its cell in the house plan and its facing. */
	public record Spot(Kind kind, int part, int[] cell, int facing) { }

	public static final int EAST = 0, SOUTH = 1, WEST = 2, NORTH = 3;

	public static final List<Spot> TOM;
	public static final List<Spot> GUI;

	static
	{
		final List<Spot> t = new ArrayList<>();
		t.add(new Spot(Kind.BUCKET, 0, TomHousePlan.BUCKET, SOUTH));
		t.add(new Spot(Kind.SCORE, 0, TomHousePlan.SCORE, SOUTH));
		for (int i = 0; i < TomHousePlan.LINES.length; i++)
			t.add(new Spot(Kind.LINES, i, TomHousePlan.LINES[i], SOUTH));
		t.add(new Spot(Kind.BEAM, 0, TomHousePlan.BEAM, EAST));
		t.add(new Spot(Kind.ROD, 0, TomHousePlan.ROD, WEST));
		TOM = List.copyOf(t);

		final List<Spot> g = new ArrayList<>();
		// GuiHousePlan.MAP and LAMPS must each hold at least four cells.
		for (int i = 0; i < 4; i++)
			g.add(new Spot(Kind.MAP, i, GuiHousePlan.MAP[i], NORTH));
		g.add(new Spot(Kind.ROPE, 0, GuiHousePlan.ROPE, WEST));
		for (int i = 0; i < 4; i++)
			g.add(new Spot(Kind.LAMP, i, GuiHousePlan.LAMPS[i], EAST));
		g.add(new Spot(Kind.SWITCH, 0, GuiHousePlan.SWITCH, EAST));
		GUI = List.copyOf(g);
	}

	/** One change: at the tick, the kind (its part, or every part for -1) reaches the stage. */
	record Change(int tick, Kind kind, int part, int stage) { }

	/** Seconds to ticks. */
	static int s(final double seconds) { return (int) Math.round(seconds * 20.0); }

	/**
	 * The order of entries does not matter, because stage() takes the maximum. Part -1 applies to
	 * every part. LINES is at stage 1 from tick 0.
	 */
	static final List<Change> CHANGES = List.of(
			new Change(s(3.5),  Kind.BUCKET, -1, 1),
			new Change(s(15.5), Kind.BUCKET, -1, 2),
			new Change(s(16.0), Kind.BUCKET, -1, 3),
			new Change(s(26.2), Kind.SCORE, -1, 1),
			new Change(0,       Kind.LINES, -1, 1),
			new Change(s(12.0), Kind.LINES, -1, 2),
			new Change(s(22.5), Kind.LINES, -1, 3),
			new Change(s(34.0), Kind.BEAM, -1, 1),
			new Change(s(37.8), Kind.ROD, -1, 1),
			new Change(s(41.0), Kind.ROD, -1, 2),
			new Change(s(3.0),  Kind.MAP, -1, 1),
			new Change(s(9.0),  Kind.MAP, -1, 2),
			new Change(s(11.5), Kind.MAP, -1, 3),
			new Change(s(32.5), Kind.MAP, -1, 4),
			new Change(s(2.5),  Kind.ROPE, -1, 1),
			new Change(s(19.0), Kind.ROPE, -1, 2),
			new Change(s(32.0), Kind.ROPE, -1, 3),
			new Change(s(3.0),  Kind.LAMP, 0, 1),
			new Change(s(5.0),  Kind.LAMP, 1, 1),
			new Change(s(11.2), Kind.LAMP, 2, 1),
			new Change(s(12.6), Kind.LAMP, 3, 1),
			new Change(s(13.2), Kind.LAMP, 0, 2),
			new Change(s(13.8), Kind.LAMP, 1, 2),
			new Change(s(14.4), Kind.LAMP, 2, 2),
			new Change(s(26.2), Kind.SWITCH, -1, 1));

	/** The spots of owner m (0-2 in Tom's house, 3-5 in Gui's). */
	public static List<Spot> of(final int m)
	{
		// Owners 0-2 read Tom's list and everything else reads Gui's, so an owner outside 0..5
		// gets an empty list.
		final List<Spot> all = m < 3 ? TOM : GUI;
		return all.stream().filter(s -> owner(s.kind()) == m).toList();
	}

	/** Which owner a kind of object belongs to. */
	public static int owner(final Kind kind)
	{
		// A switch expression must cover every Kind, so adding a kind without an owner will not
		// compile.
		return switch (kind)
		{
			case BUCKET, SCORE -> 0;
			case LINES, BEAM -> 1;
			case ROD -> 2;
			case MAP -> 3;
			case ROPE -> 4;
			case LAMP, SWITCH -> 5;
		};
	}

	/** The state of the object at a tick: the max stage of every change already passed. */
	public static int stage(final Spot sp, final double tick)
	{
		int st = 0;
		for (final Change c : CHANGES)
			if (c.kind() == sp.kind() && (c.part() < 0 || c.part() == sp.part()) && tick >= c.tick())
				st = Math.max(st, c.stage());
		return st;
	}

	/** The state before any change. */
	public static int initial(final Spot sp)
	{
		return 0;
	}

	/** The state after every change. */
	public static int last(final Spot sp)
	{
		// 1e9 lies beyond every tick in CHANGES.
		return stage(sp, 1e9);
	}

	/** The distinct change ticks of owner m's objects. */
	public static List<Integer> changes(final int m)
	{
		final List<Integer> out = new ArrayList<>();
		for (final Change c : CHANGES)
			if (owner(c.kind()) == m && !out.contains(c.tick())) out.add(c.tick());
		return out;
	}

	/** The lamp stage after the reunion. */
	public static int lampAfterReunion(final int part) { return 2; }
}
