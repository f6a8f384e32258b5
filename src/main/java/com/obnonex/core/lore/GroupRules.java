package com.obnonex.core.lore;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * GROUP LORE RULES.
 *
 * With several players every shared event has to care about who is around:
 * who sees it, who chooses, where they sit and who waits at the door.
 * Kept pure (no Minecraft types).
 */
public final class GroupRules
{
	private GroupRules() { }

	/** Reach of a shared cutscene around its leader. */
	public static final double CUTSCENE_RADIUS = 48.0;

	/** Reach of a shared memory around its leader. */
	public static final double MEMORY_RADIUS = 16.0;

	/** One live player, as the rules need to see them. */
	public record Candidate(String id, boolean sameWorld, double distance,
	                        boolean alive, boolean spectatorMode, boolean free) { }

	/**
	 * THE AUDIENCE of a shared event: every other player in the same world,
	 * alive, not spectating, free and within the radius, nearest first.
	 */
	public static List<String> audience(final List<Candidate> players, final String owner, final double radius)
	{
		List<Candidate> in = new ArrayList<>();
		for (Candidate c : players)
		{
			// The owner is never part of their own audience, even when they are in the list.
			if (c.id().equals(owner)) continue;
			if (!c.sameWorld() || !c.alive() || c.spectatorMode() || !c.free()) continue;
			// The radius is inclusive: a player at exactly the radius is counted.
			if (c.distance() <= radius) in.add(c);
		}
		// List.sort is stable, so players at equal distance keep the order they had in the input.
		in.sort(Comparator.comparingDouble(Candidate::distance));
		List<String> out = new ArrayList<>();
		for (Candidate c : in) out.add(c.id());
		return out;
	}

	/**
	 * THE CREDITS FOLD, PER WATCHER: only for a watcher at the chapter's stage
	 * who has not lived it yet.
	 */
	public static boolean credits(final LoreStage watcher, final LoreStage chapter, final boolean alreadyLived)
	{
		// A null watcher never sees the fold, even against a null chapter.
		return watcher != null && watcher == chapter && !alreadyLived;
	}

	/** One group-mate as the dragon lock sees them. */
	public record Member(String name, LoreStage stage, int kailanMemories, boolean spectatorMode) { }

	/** THE DRAGON-LOCK MISSING LIST: end-stage members, not spectating, with
	    fewer than three Kailan memories. */
	public static List<String> missing(final List<Member> online)
	{
		List<String> out = new ArrayList<>();
		for (Member m : online)
		{
			if (m.spectatorMode() || m.stage() != LoreStage.END) continue;
			if (m.kailanMemories() < 3) out.add(m.name());
		}
		return out;
	}

	/** Locked while any end-stage member is present and someone is still
	    missing memories. */
	public static boolean dragonLocked(final List<Member> online)
	{
		boolean any = false;
		for (Member m : online)
			if (!m.spectatorMode() && m.stage() == LoreStage.END) any = true;
		return any && !missing(online).isEmpty();
	}

	/**
	 * THE CHOOSER: the one who struck the final blow if they are in the group,
	 * else the nearest. Index INTO the ordered audience, or -1 if it is empty.
	 */
	public static int chooser(final List<String> group, final String finalBlow, final double[] distances)
	{
		if (group.isEmpty()) return -1;
		if (finalBlow != null)
		{
			int i = group.indexOf(finalBlow);
			// A final blow by someone outside the group falls back to the nearest member.
			if (i >= 0) return i; //the one who struck it chooses
		}
		int best = 0;
		for (int i = 1; i < group.size(); i++)
		{
			// distances runs parallel to group. A missing entry, or a null array, counts as
			// infinitely far, so index 0 wins by default.
			double d = (distances != null && i < distances.length) ? distances[i] : Double.POSITIVE_INFINITY;
			double b = (distances != null && best < distances.length) ? distances[best] : Double.POSITIVE_INFINITY;
			// The comparison is strict, so among equal distances the earliest index is kept.
			if (d < b) best = i;
		}
		return best;
	}

	/**
	 * SEATS FOR THE GROUP around a shared seat: offsets along the facing,
	 * alternating sides, one spacing further out every two seats.
	 * Order of the audience = order of seats.
	 */
	public static double[][] seatOffsets(final int others, final double yawDeg, final double spacing)
	{
		double r = Math.toRadians(yawDeg);
		// Every offset lies on this one axis, on either side of the seat.
		double rx = Math.cos(r), rz = Math.sin(r); //along the facing
		double[][] out = new double[Math.max(0, others)][];
		for (int i = 0; i < out.length; i++)
		{
			// Example with spacing 2: seats 0..3 get +2, -2, +4, -4 along the facing. A negative
			// count gives no seats.
			int k = i / 2 + 1;
			double side = ((i % 2 == 0) ? 1 : -1) * k * spacing;
			out[i] = new double[] { rx * side, rz * side };
		}
		return out;
	}

	/**
	 * POLITE ORDER FOR THE ROOMS: a private room with a QUEUE. The one at the
	 * door OWNS the room; the rest WAIT, in arrival order.
	 */
	public static final class RoomQueue
	{
		/** A player not seen for this long forgets their place in the line. */
		public static final long STALE = 100L;

		private static final class Room
		{
			/**
			 * The owner is never also in line, because entering removes them from it.
			 */
			String owner;
			final ArrayDeque<String> line = new ArrayDeque<>();
			final Map<String, Long> asked = new HashMap<>();
		}

		private final Map<String, Room> rooms = new HashMap<>();

		/**
		 * Ask to ENTER: true at once (you own the room), or a polite wait in
		 * line. Re-asking keeps your place; arrivals line up in order.
		 */
		public boolean enter(String room, String who, long now)
		{
			Room r = rooms.computeIfAbsent(room, k -> new Room());
			// Stale waiters are pruned first, so an absent player at the head cannot hold the
			// door.
			prune(r, now);
			if (who.equals(r.owner)) return true; //already in
			// The door goes only to the head of the line, or to anyone when the line is empty.
			// Everyone else must queue.
			if (r.owner == null && (r.line.isEmpty() || who.equals(r.line.peekFirst())))
			{
				r.line.remove(who);
				r.asked.remove(who);
				r.owner = who;
				return true; //the door is free and you are next
			}
			// The contains check keeps one entry per player. Refreshing the asked time on every
			// call keeps a waiting player from going stale.
			if (!r.line.contains(who)) r.line.addLast(who);
			r.asked.put(who, now);
			return false;
		}

		/** Leave the room or the line; a departing owner frees the door. */
		public void leave(String room, String who)
		{
			Room r = rooms.get(room);
			if (r == null) return;
			if (who.equals(r.owner)) r.owner = null;
			r.line.remove(who);
			r.asked.remove(who);
			// Empty rooms are dropped so the map holds only rooms in use.
			if (r.owner == null && r.line.isEmpty()) rooms.remove(room);
		}

		/** Strike a player from every room and line. */
		public void forget(String who)
		{
			// Removal goes through the iterator so the map can shrink while it is being walked.
			for (Iterator<Map.Entry<String, Room>> it = rooms.entrySet().iterator(); it.hasNext();)
			{
				Room r = it.next().getValue();
				if (who.equals(r.owner)) r.owner = null;
				r.line.remove(who);
				r.asked.remove(who);
				if (r.owner == null && r.line.isEmpty()) it.remove();
			}
		}

		/** Who owns the room right now (null = empty). */
		public String owner(String room)
		{
			Room r = rooms.get(room);
			return r == null ? null : r.owner;
		}

		/** Your place in the line (1-based); 0 = inside or not queued. */
		public int place(String room, String who)
		{
			Room r = rooms.get(room);
			if (r == null) return 0;
			int i = 1;
			// The owner is not in the line, so their place is 0.
			for (String s : r.line) { if (s.equals(who)) return i; i++; }
			return 0;
		}

		public void clear() { rooms.clear(); }

		private static void prune(Room r, long now)
		{
			// A waiter is dropped once more than STALE time units have passed since their last
			// ask. A waiter with no recorded ask counts as asking now and is kept.
			r.line.removeIf(s -> now - Objects.requireNonNullElse(r.asked.get(s), now) > STALE);
			// Ask times are kept only for players still in line.
			r.asked.keySet().retainAll(r.line);
		}
	}
}
