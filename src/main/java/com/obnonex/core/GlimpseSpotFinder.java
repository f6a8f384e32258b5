package com.obnonex.core;

import java.util.Arrays;
import java.util.Locale;
import java.util.Random;

/**
 * Picks a place for a glimpse to appear: in the player's peripheral vision,
 * within a distance band, dark enough, partly covered by nearby blocks and
 * with the head still in sight.
 *
 * <p>The finder never touches the world directly. It asks a {@link BlockProbe}
 * what a cell contains.
 */
public final class GlimpseSpotFinder {
	/**
	 * The sampled offsets of 21 to 38 degrees lie inside this band, so NOT_PERIPHERAL rejections
	 * come from jitter, the vertical limit, or the angle being taken at head height.
	 */
	public static final double ANGLE_MIN = 20, ANGLE_MAX = 40;
	public static final double VERTICAL_MAX = 22.0;
	public static final double DIST_MIN = 6, DIST_MAX = 20;
	public static final double NEAR_MAX = 13.0;
	public static final int LIGHT_MAX = 4, LIGHT_MAX_LIT = 9;
	/** Chance of retrying with the brighter light limit when the dark search fails. */
	public static final double LIT_CHANCE = 0.30;
	public static final double VISIBLE_MIN = 0.55, VISIBLE_MAX = 0.85;

	/**
	 * A blocked ray counts as near cover when the blocking point lies within
	 * this distance of the sampled body point.
	 */
	public static final double OCCLUDER_NEAR = 3.0;
	/** At least this share of covered ray samples should hit cover near the subject. */
	public static final double OCCLUDER_SHARE = 0.6;

	public static final int TRIES = 48;
	/** Head height of a standing pose. */
	public static final double HEAD_Y = GlimpsePose.STAND.headY;
	/** The first this many pose points are head points. */
	static final int HEAD_POINTS = 4;
	private final Random rnd;

	public GlimpseSpotFinder(Random rnd) { this.rnd = rnd; }

	public enum Kind { TRUNK, LEAVES, CORNER, MINE }

	public enum Reject {
		NO_FLOOR, BRIGHT, NOT_PERIPHERAL, DISTANCE, HEAD_HIDDEN, FULLY_VISIBLE, HIDDEN, OCCLUDER_FAR
	}

	/** Tally of tries, finds and rejection reasons, indexed by {@link Reject} ordinal. */
	public static final class Stats {
		public final int[] rejects = new int[Reject.values().length];
		public int tries, found;
		public void clear() { Arrays.fill(rejects, 0); found = tries = 0; }
		void reject(Reject r) { rejects[r.ordinal()]++; }
		public String describe() {
			StringBuilder sb = new StringBuilder();
			sb.append(String.format(Locale.ROOT, "tries=%d found=%d", tries, found));
			for (Reject r : Reject.values())
				if (rejects[r.ordinal()] > 0)
					sb.append(' ').append(r.name().toLowerCase(Locale.ROOT)).append('=').append(rejects[r.ordinal()]);
			return sb.toString();
		}
	}

	/** A chosen place and the pose of the figure there. */
	public static final class Spot {
		/** Body position (feet). */
		public double x, y, z;
		public int floorX, floorY, floorZ;
		public double angle, vertical, distance, visible;
		public int light;
		public Kind kind;
		/** Body pose; {@link #cells} is the free headroom measured in blocks. */
		public GlimpsePose pose = GlimpsePose.STAND;
		public int cells = 3;
		public String where = "";
		/** Horizontal unit direction from figure to player. */
		public double fx, fz;
		/** Side the figure leans out from (-1/+1). */
		public int lean;
		/** Yaw pointing from the spot back at the player. */
		public float yaw;

		Spot copy() {
			Spot s = new Spot();
			s.x = x; s.y = y; s.z = z;
			s.floorX = floorX; s.floorY = floorY; s.floorZ = floorZ;
			s.angle = angle; s.vertical = vertical; s.distance = distance; s.visible = visible;
			s.light = light; s.kind = kind; s.lean = lean; s.yaw = yaw;
			s.fx = fx; s.fz = fz; s.score = score; s.pose = pose; s.cells = cells; s.where = where;
			return s;
		}

		@Override public String toString() {
			return String.format(Locale.ROOT,
					"%s %s %.1f blocks, %.0f deg, %.0f%% visible, light %d",
					kind, pose.name().toLowerCase(Locale.ROOT), distance, angle, visible * 100, light);
		}

		double score;
	}

	/**
	 * Searches with the dark light limit and, with {@link #LIT_CHANCE}, retries
	 * with the brighter limit.
	 */
	public Spot find(BlockProbe w, double ex, double ey, double ez, double lx, double ly, double lz) {
		// lightMax is instance state read by evaluate, so it is set before each search and
		// restored afterwards. Otherwise a brighter retry would carry over into the next call.
		lightMax = LIGHT_MAX;
		Spot s = findWith(w, ex, ey, ez, lx, ly, lz);
		// Only retry with the brighter limit when the dark search failed.
		if (s == null && rnd.nextDouble() < LIT_CHANCE) {
			lightMax = LIGHT_MAX_LIT;
			s = findWith(w, ex, ey, ez, lx, ly, lz);
			lightMax = LIGHT_MAX;
		}
		return s;
	}

	private int lightMax = LIGHT_MAX;
	private Spot findWith(BlockProbe w, double ex, double ey, double ez, double lx, double ly, double lz) {
		double h = Math.sqrt(lx * lx + lz * lz);
		Spot best = null;
		// A near-vertical look has no usable horizontal heading. The whole batch is counted as
		// NOT_PERIPHERAL so the tallies still add up to TRIES.
		if (h < 0.2) { stats.tries += TRIES; stats.rejects[Reject.NOT_PERIPHERAL.ordinal()] += TRIES; return null; }
		double hx = lx / h, hz = lz / h;
		for (int i = 0; i < TRIES; i++) {
			// This rotates the horizontal look direction 21 to 38 degrees to a random side.
			double off = Math.toRadians((rnd.nextBoolean() ? 1 : -1) * lerp(21, 38, rnd.nextDouble()));
			double cos = Math.cos(off), sin = Math.sin(off);
			double dx = hx * cos - hz * sin, dz = hx * sin + hz * cos;
			// About 70% of candidates fall in the near band of 6 to 13 blocks and the rest in 13
			// to 20.
			double d = rnd.nextDouble() < 0.70 ? lerp(6, NEAR_MAX, rnd.nextDouble()) : lerp(NEAR_MAX, 20, rnd.nextDouble());
			// This adds up to 0.3 blocks of jitter on each axis.
			double x = ex + dx * d + (rnd.nextDouble() - 0.5) * 0.6;
			double z = ez + dz * d + (rnd.nextDouble() - 0.5) * 0.6;
			// evaluate fills the shared scratch spot, so a kept result must be copied before the
			// next candidate overwrites it.
			Spot s = evaluate(w, ex, ey, ez, lx, ly, lz, x, z, work);
			if (s != null) {
				// A random bonus of up to 0.15 keeps near-equal spots from always resolving the
				// same way.
				s.score = score(s) + rnd.nextDouble() * 0.15;
				if (best == null || s.score > best.score) best = s.copy();
			}
		}
		if (best != null) stats.found++;
		return best;
	}

	Spot evaluate(BlockProbe w, double ex, double ey, double ez, double lx, double ly, double lz, double x, double z, Spot out) {
		stats.tries++;
		int cx = floor(x), cz = floor(z);
		int fy = floorAt(w, cx, cz, ey);
		if (fy == Integer.MIN_VALUE) { stats.reject(Reject.NO_FLOOR); return null; }
		// Headroom picks the sampled shape: two free blocks crouch, three stand.
		int cells = free(w.material(cx, fy + 2, cz)) ? 3 : 2;
		int light = Math.max(w.light(cx, fy, cz), w.light(cx, fy + cells - 1, cz));
		if (light > lightMax) { stats.reject(Reject.BRIGHT); return null; }
		double y = fy;

		GlimpsePose sampled = cells < 3 ? GlimpsePose.CROUCH : GlimpsePose.STAND;
		double[][] cells_body = sampled.points();
		// The angle is measured to the sampled pose's head. This assumes (lx, ly, lz) has unit
		// length, because angleDeg divides only by the target length.
		double vx = x - ex, vy = y + sampled.headY - ey, vz = z - ez;
		double angle = angleDeg(lx, ly, lz, vx, vy, vz);
		double vertical = verticalDeg(lx, ly, lz, vx, vy, vz);
		if (angle < ANGLE_MIN || angle > ANGLE_MAX || Math.abs(vertical) > VERTICAL_MAX) {
			stats.reject(Reject.NOT_PERIPHERAL);
			return null;
		}
		// The distance uses a fixed 1.6 above the feet rather than the pose head height.
		double cxp = x - ex, cyp = y + 1.6 - ey, czp = z - ez;
		double dist = Math.sqrt(cxp * cxp + cyp * cyp + czp * czp);
		if (dist < DIST_MIN || dist > DIST_MAX) { stats.reject(Reject.DISTANCE); return null; }

		// Horizontal unit direction from the spot to the player.
		double fxv = ex - x, fzv = ez - z;
		double fl = Math.sqrt(fxv * fxv + fzv * fzv);
		// A spot directly above or below the eye has no horizontal facing.
		if (fl < 1.0e-6) { stats.reject(Reject.DISTANCE); return null; }
		fxv /= fl;
		fzv /= fl;
		double rx = -fzv, rz = fxv; // horizontal perpendicular to the facing
		int visibleCount = 0, blocked = 0, nearBlocked = 0;
		boolean head = false;
		// Sum of lateral offsets of visible points decides the lean side.
		double lateralVisible = 0;
		// Counts of the materials that block hidden points.
		int logs = 0, leaves = 0, mine = 0;
		for (int i = 0; i < cells_body.length; i++) {
			// Each pose point is a lateral offset along (rx, rz) and a height above the feet.
			double px = x + rx * cells_body[i][0], py = y + cells_body[i][1], pz = z + rz * cells_body[i][0];
			double t = rayBlocked(w, ex, ey, ez, px, py, pz);
			if (t < 0) {
				visibleCount++;
				if (i < HEAD_POINTS) head = true;
				lateralVisible += cells_body[i][0];
			} else {
				blocked++;
				double total = Math.sqrt((px - ex) * (px - ex) + (py - ey) * (py - ey) + (pz - ez) * (pz - ez));
				// total - t is how far the blocking point sits from the body point. For example,
				// with total 10 and t 8, the blocker is 2 away and counts as near.
				if (total - t <= OCCLUDER_NEAR) nearBlocked++;
				// hitMaterial is read right after a blocked return, so it belongs to this ray.
				if (hitMaterial == 9) logs++;
				else if (hitMaterial == 8) leaves++;
				else if (hitMaterial == 4) mine++;
			}
		}
		// For a pose of 10 points, only 6 to 8 visible points pass the band checks below.
		double visible = visibleCount / (double) cells_body.length;
		if (!head) { stats.reject(Reject.HEAD_HIDDEN); return null; }
		if (visible > VISIBLE_MAX) { stats.reject(Reject.FULLY_VISIBLE); return null; }
		if (visible < VISIBLE_MIN) { stats.reject(Reject.HIDDEN); return null; }
		// For example, 4 blocked points need at least 3 near ones, since 0.6 × 4 = 2.4.
		if (nearBlocked < OCCLUDER_SHARE * blocked) { stats.reject(Reject.OCCLUDER_FAR); return null; }

		out.x = x; out.y = y; out.z = z;
		// floorY is the block under the feet.
		out.floorX = cx; out.floorY = fy - 1; out.floorZ = cz;
		out.angle = angle; out.vertical = vertical; out.distance = dist; out.visible = visible; out.light = light;
		// The most frequent blocking material names the cover: logs a trunk,
		// leaves foliage, material 4 a mine; no such cover is a corner.
		out.kind = logs >= Math.max(leaves, mine) && logs > 0 ? Kind.TRUNK
				: leaves >= mine && leaves > 0 ? Kind.LEAVES
				: mine > 0 ? Kind.MINE : Kind.CORNER;
		// The figure leans toward the side with more visible lateral offset. A tie gives +1.
		out.lean = lateralVisible >= 0 ? 1 : -1;
		out.fx = fxv; out.fz = fzv;
		// A facing of (0, 1) gives yaw 0, and a facing of (1, 0) gives -90.
		out.yaw = (float) Math.toDegrees(Math.atan2(-fxv, fzv));
		out.cells = cells;
		// The final pose may differ from the sampled one, because it is chosen from the cover kind
		// and headroom.
		out.pose = GlimpsePose.choose(out.kind, cells, rnd);
		return out;
	}

	/** Tally of why candidates were rejected. */
	private final Stats stats = new Stats();
	/** Scratch spot reused for each candidate; the best one is copied out. */
	private final Spot work = new Spot();
	public Stats stats() { return stats; }

	// ---- Front placement ----------------------------------------------

	public static final double FRONT_DEG = 20.0;

	/** Distances tried in order when placing a spot ahead of the player. */
	static final double[] FRONT_DISTANCES = {8, 9, 7, 10, 11, 6, 12, 13, 14};
	/** Minimum angle off the line of sight for a hidden spot. */
	public static final double HIDDEN_ANGLE_MIN = 60.0;

	/**
	 * Places a plainly visible spot ahead of the player, at the first distance
	 * with standable floor: first offset by {@code offDeg} to a random side,
	 * then straight ahead.
	 */
	public Spot front(BlockProbe w, double ex, double ey, double ez,
					  double lx, double ly, double lz, double offDeg) {
		double h = Math.sqrt(lx * lx + lz * lz);
		if (h < 0.2) return null;
		double hx = lx / h, hz = lz / h;
		// Random side offset first, then straight ahead.
		for (int side : new int[]{rnd.nextBoolean() ? 1 : -1, 0}) {
			double off = Math.toRadians(side == 0 ? 0 : side * offDeg);
			double cos = Math.cos(off), sin = Math.sin(off);
			double dx = hx * cos - hz * sin, dz = hx * sin + hz * cos;
			for (double d : FRONT_DISTANCES) {
				double x = ex + dx * d, z = ez + dz * d;
				int cx = floor(x), cz = floor(z);
				// The eye is treated as 1.62 above the feet.
				int fy = floorNear(w, cx, cz, ey - 1.62);
				if (fy == Integer.MIN_VALUE) continue;
				Spot s = new Spot();
				// Crouch under a two-block ceiling, stand under three.
				s.cells = free(w.material(cx, fy + 2, cz)) ? 3 : 2;
				s.pose = s.cells < 3 ? GlimpsePose.CROUCH : GlimpsePose.STAND;
				// The spot is centred on the block.
				s.x = cx + 0.5; s.y = fy; s.z = cz + 0.5;
				s.floorX = cx; s.floorY = fy - 1; s.floorZ = cz;
				s.light = Math.max(w.light(cx, fy, cz), w.light(cx, fy + s.cells - 1, cz));
				double vx = s.x - ex, vy = s.y + s.pose.headY - ey, vz = s.z - ez;
				s.angle = angleDeg(lx, ly, lz, vx, vy, vz);
				s.vertical = verticalDeg(lx, ly, lz, vx, vy, vz);
				// This distance is horizontal only, unlike the 3D distance in evaluate.
				s.distance = Math.sqrt(vx * vx + vz * vz);
				// Visibility is not ray-tested here.
				s.visible = 1.0;
				s.kind = Kind.CORNER;
				double fl = Math.max(1.0e-6, Math.sqrt(vx * vx + vz * vz));
				s.fx = -vx / fl;
				s.fz = -vz / fl;
				s.yaw = (float) Math.toDegrees(Math.atan2(-s.fx, s.fz));
				// The straight-ahead pass counts as side +1.
				s.lean = side >= 0 ? 1 : -1;
				return s;
			}
		}
		return null;
	}

	/** Nearest standable level to the feet height, searching alternately up and down. */
	static int floorNear(BlockProbe w, int cx, int cz, double feet) {
		int f = floor(feet);
		for (int k = 0; k <= 12; k++) {
			// For k = 0, 1, 2, 3, 4 the offsets are 0, -1, +1, -2, +2, up to ±6, so below is tried
			// before above at each step.
			int y = f + ((k & 1) == 0 ? k / 2 : -((k + 1) / 2));
			if (BlockProbe.blocks(w.material(cx, y - 1, cz)) && free(w.material(cx, y, cz))
					&& free(w.material(cx, y + 1, cz))) return y;
		}
		return Integer.MIN_VALUE;
	}

	// ---- Hidden linger: a figure NOT seen ------------------------------

	/**
	 * Highest standable level from 4 above to 8 below the eye with three free
	 * blocks, else the highest with two.
	 */
	static int floorAt(BlockProbe w, int cx, int cz, double ey) {
		// The scan runs from the top down, so it returns the highest three-free level. The first
		// two-free level it passes is the fallback.
		int top = floor(ey) + 4, bottom = floor(ey) - 8;
		int low = Integer.MIN_VALUE;
		for (int y = top; y >= bottom; y--)
			if (BlockProbe.blocks(w.material(cx, y - 1, cz)) && free(w.material(cx, y, cz)) && free(w.material(cx, y + 1, cz))) {
				if (free(w.material(cx, y + 2, cz))) return y;
				if (low == Integer.MIN_VALUE) low = y;
			}
		return low;
	}

	/** A dark spot well outside the view; the darkest of the samples wins. */
	public Spot findHidden(BlockProbe w, double ex, double ey, double ez, double lx, double ly, double lz) {
		Spot best = null;
		for (int i = 0; i < 24; i++) {
			double a = rnd.nextDouble() * Math.PI * 2, d = lerp(DIST_MIN, 11, rnd.nextDouble());
			double x = ex + Math.sin(a) * d, z = ez + Math.cos(a) * d;
			int cx = floor(x), cz = floor(z);
			int fy = floorAt(w, cx, cz, ey);
			if (fy == Integer.MIN_VALUE) continue;
			// Light is sampled at fy+2 even when the headroom is only two blocks.
			int light = Math.max(w.light(cx, fy, cz), w.light(cx, fy + 2, cz));
			if (light > LIGHT_MAX) continue;
			double angle = angleDeg(lx, ly, lz, x - ex, fy + HEAD_Y - ey, z - ez);
			// Only a strictly darker spot replaces the best one, so the first of equally dark
			// spots wins.
			if (angle < HIDDEN_ANGLE_MIN || best != null && light >= best.light) continue;
			Spot candidate = new Spot();
			candidate.x = x; candidate.y = fy; candidate.z = z;
			candidate.floorX = cx; candidate.floorY = fy - 1; candidate.floorZ = cz;
			// The recorded distance is the sampled horizontal d, not a measured one.
			candidate.angle = angle; candidate.distance = d; candidate.light = light;
			candidate.kind = Kind.CORNER;
			double ddx = ex - x, ddz = ez - z;
			double dl = Math.max(1.0e-6, Math.sqrt(ddx * ddx + ddz * ddz));
			candidate.fx = ddx / dl; candidate.fz = ddz / dl;
			candidate.yaw = (float) Math.toDegrees(Math.atan2(-candidate.fx, candidate.fz));
			candidate.lean = rnd.nextBoolean() ? 1 : -1;
			best = candidate;
		}
		return best;
	}

	static double score(Spot s) {
		// The score peaks at 0.68 visible, angle 30 and distance 11. For example, visible 0.75,
		// light 2, angle 25 and distance 14 give -0.14 - 0.16 - 0.125 - 0.1 = -0.525.
		return -Math.abs(s.visible - 0.68) * 2.0 - s.light * 0.08 - Math.abs(s.angle - 30) / 40.0 - Math.abs(s.distance - 11) / 30.0;
	}

	static boolean free(int m) { return m == 0 || m == 5 || m == 7; }

	// ---- Voxel ray: standard 3D grid DDA ---------------------------

	/** Material of the block that last stopped a ray in {@link #rayBlocked}. */
	int lastHit() { return hitMaterial; }

	/**
	 * This is only updated on a hit, so after a clear ray it still holds an earlier value.
	 */
	private int hitMaterial;

	/** Distance along the ray to the first blocking block, or -1 when the ray is clear. */
	double rayBlocked(BlockProbe w, double x0, double y0, double z0, double x1, double y1, double z1) {
		// The starting cell is never tested. The returned t is where the ray enters the first
		// blocking cell.
		double dx = x1 - x0, dy = y1 - y0, dz = z1 - z0;
		double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
		if (len < 1.0e-9) return -1;
		dx /= len; dy /= len; dz /= len;
		int x = floor(x0), y = floor(y0), z = floor(z0);
		int ex = floor(x1), ey = floor(y1), ez = floor(z1);
		int sx = dx > 0 ? 1 : -1, sy = dy > 0 ? 1 : -1, sz = dz > 0 ? 1 : -1;
		double tdx = dx == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dx);
		double tdy = dy == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dy);
		double tdz = dz == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dz);
		double tmx = dx == 0 ? Double.MAX_VALUE : (dx > 0 ? x + 1 - x0 : x0 - x) * tdx;
		double tmy = dy == 0 ? Double.MAX_VALUE : (dy > 0 ? y + 1 - y0 : y0 - y) * tdy;
		double tmz = dz == 0 ? Double.MAX_VALUE : (dz > 0 ? z + 1 - z0 : z0 - z) * tdz;
		// The walk is capped at 96 cells, and a longer ray counts as clear.
		for (int i = 0; i < 96; i++) {
			double t;
			// On ties x steps only when strictly smaller, so ties go to y or z.
			if (tmx < tmy && tmx < tmz) { t = tmx; x += sx; tmx += tdx; }
			else if (tmy < tmz) { t = tmy; y += sy; tmy += tdy; }
			else { t = tmz; z += sz; tmz += tdz; }
			if (t > len) return -1;
			int m = w.material(x, y, z);
			if (BlockProbe.blocks(m)) { hitMaterial = m; return t; }
			// The target cell's own material is tested before this stop.
			if (x == ex && y == ey && z == ez) return -1;
		}
		return -1;
	}

	public static double angleDeg(double lx, double ly, double lz, double vx, double vy, double vz) {
		double vl = Math.sqrt(vx * vx + vy * vy + vz * vz);
		// A zero-length target gives 0. The clamp keeps rounding from pushing acos out of range.
		if (vl < 1.0e-9) return 0;
		double c = (lx * vx + ly * vy + lz * vz) / vl;
		return Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, c))));
	}

	/** Signed vertical angle of a target relative to the look direction, in degrees. */
	static double verticalDeg(double lx, double ly, double lz, double vx, double vy, double vz) {
		double rx = -lz, ry = 0, rz = lx;
		double rl = Math.sqrt(rx * rx + rz * rz);
		// With no horizontal look component the right axis is undefined, so 90 is returned.
		if (rl < 1.0e-9) return 90.0;
		rx /= rl; rz /= rl;
		// (ux, uy, uz) is the right axis crossed with the look direction, giving camera up.
		double ux = ry * lz - rz * ly;
		double uy = rz * lx - rx * lz;
		double uz = rx * ly - ry * lx;
		double fwd = lx * vx + ly * vy + lz * vz;
		double up = ux * vx + uy * vy + uz * vz;
		// fwd is kept positive, so targets behind the eye come out near ±90.
		return Math.toDegrees(Math.atan2(up, Math.max(1.0e-9, fwd)));
	}

	/**
	 * Math.floor rounds negatives down, so -0.5 becomes -1, whereas a plain cast would give 0.
	 */
	static int floor(double v) { return (int) Math.floor(v); }

	static double lerp(double a, double b, double t) { return a + (b - a) * t; }
}
