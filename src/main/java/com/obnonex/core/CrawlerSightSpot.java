package com.obnonex.core;

import java.util.Locale;
import java.util.Random;

/**
 * Finds where the apparition should stand so the player can almost see him:
 * off to the side of the gaze, at a readable distance, on a standable floor,
 * in the dark and in clear line of sight from the player's eye.
 *
 * <p>Pure decisions, no game types.
 */
public final class CrawlerSightSpot {

  /** Envelope of the strict search, in the player's forward frame. */
  public static final double DIST_MIN = 14, DIST_MAX = 28, DIST_BEST = 20;
  /**
   * ANGLE_BEST and DIST_BEST are scoring targets inside the band, not limits.
   */
  public static final double ANGLE_MIN = 25, ANGLE_MAX = 45, ANGLE_BEST = 34;
  /** Max vertical angle between the gaze and the spot. */
  public static final double VERTICAL_MAX = 24;
  /** Light the apparition's own cube may carry. */
  public static final int LIGHT_MAX = 4;
  /**
   * With {@link #allowShade}, a cube brighter than {@link #lightMax} but at
   * most this bright may still be chosen, as a last resort.
   */
  public static final int SHADE_MAX = 11;
  /** Positions tried in the strict search. */
  public static final int TRIES = 64;
  /**
   * When the strict search comes back empty, the cone and distance range
   * widen once; if that also fails, the corridor pass places him nearly dead
   * ahead.
   */
  public static final double WIDE_ANGLE_MIN = 6, WIDE_ANGLE_MAX = 55;
  public static final double WIDE_DIST_MIN = 8, WIDE_DIST_MAX = 32;
  public static final int TRIES_WIDE = 96;
  /**
   * Half-range for the floor search: DY 8 probes 17 heights.
   */
  public static final int DY = 8;
  public static final int DY_WIDE = 12;
  /** Heights above the floor of the two points tested for line of sight. */
  public static final double BODY_LOW = 0.3, BODY_HIGH = 0.6;

  public static final class Spot {
    public double x, y, z;
    public int light;
    public double distance;
    public double angle;
    /**
     * Brighter than lightMax. Such a spot can only be returned when allowShade is on.
     */
    public boolean lit;
    /**
     * Only used to rank candidates within one search.
     */
    double score;
    @Override public String toString() {
      return String.format(Locale.ROOT, "%.1f blocos, %.0f graus, luz %d%s",
          distance, angle, light, lit ? " (sombra)" : "");
    }
  }

  private final Random rnd;
  private final SightLine eye = new SightLine();

  /** Light band for this search. */
  public int lightMax = LIGHT_MAX;
  /** Also accept a brighter cube, up to {@link #SHADE_MAX}, as a last resort. */
  public boolean allowShade;

  // rejection counters of the LAST search - so a no-spot is diagnosable
  public int lastTries, lastNoFloor, lastBright, lastHidden, lastOffScreen;
  /** Whether the LAST spot came from the wide or corridor fallback rather than the
      strict first pass. */
  public boolean lastWide;

  public CrawlerSightSpot(Random rnd) {
    this.rnd = rnd;
  }

  /**
   * Best spot found in the default distance range, or {@code null} if nothing
   * usable exists. See the ranged overload.
   */
  public Spot find(BlockProbe w, double ex, double ey, double ez, double feetY,
                   double lookX, double lookY, double lookZ) {
    return find(w, ex, ey, ez, feetY, lookX, lookY, lookZ, DIST_MIN, DIST_MAX);
  }

  /**
   * Best spot between {@code minDist} and {@code maxDist}, or {@code null}.
   * Three passes: the strict cone, then a wider cone and range, then the
   * corridor pass. The counters add up over the passes tried.
   */
  public Spot find(BlockProbe w, double ex, double ey, double ez, double feetY,
                   double lookX, double lookY, double lookZ, double minDist, double maxDist) {
    Spot strict = search(w, ex, ey, ez, feetY, lookX, lookY, lookZ,
        minDist, maxDist, ANGLE_MIN, ANGLE_MAX, TRIES, DY);
    // Cleared before the strict return so no stale true survives.
    lastWide = false;
    if (strict != null) return strict;
    // keep the strict pass's counters to add them to the fallback's
    int tries = lastTries, noFloor = lastNoFloor, bright = lastBright,
        hidden = lastHidden, offScreen = lastOffScreen;
    // The range only widens: 10..20 becomes 8..32, while 5..40 stays as it is.
    Spot wide = search(w, ex, ey, ez, feetY, lookX, lookY, lookZ,
        Math.min(minDist, WIDE_DIST_MIN), Math.max(maxDist, WIDE_DIST_MAX),
        WIDE_ANGLE_MIN, WIDE_ANGLE_MAX, TRIES_WIDE, DY_WIDE);
    // corridor does not reset the counters, so its tries add onto the wide pass's.
    if (wide == null) wide = corridor(w, ex, ey, ez, feetY, lookX, lookY, lookZ);
    // search reset the counters, so the saved strict counts are added back here.
    lastTries += tries;
    lastNoFloor += noFloor; lastBright += bright; lastHidden += hidden; lastOffScreen += offScreen;
    // True for a wide or corridor spot, false when every pass failed.
    lastWide = wide != null;
    return wide;
  }

  /** Active band for the current search - the fields keep the call sites small. */
  private double angleLo = ANGLE_MIN, angleHi = ANGLE_MAX;
  private int dy = DY;

  private Spot search(BlockProbe w, double ex, double ey, double ez, double feetY,
                      double lookX, double lookY, double lookZ,
                      double minDist, double maxDist, double angleLo, double angleHi,
                      int tries, int dyMax) {
    // Each pass starts from zero. find is what sums the passes.
    lastTries = lastNoFloor = lastBright = lastHidden = lastOffScreen = 0;
    this.angleLo = angleLo;
    this.angleHi = angleHi;
    this.dy = dyMax;
    double hl = Math.sqrt(lookX * lookX + lookZ * lookZ);
    // A gaze straight up or down has no horizontal heading, so +z is used.
    double hx = hl < 1e-6 ? 0 : lookX / hl, hz = hl < 1e-6 ? 1 : lookZ / hl;
    // The target is clamped into the range: an 8..14 range aims at 14.
    double dbest = Math.max(minDist, Math.min(maxDist, DIST_BEST));
    Spot best = null, shade = null;
    for (int i = 0; i < tries; i++) {
      lastTries++;
      // horizontal cone inside +/- the band, either side at random for variety
      double off = Math.toRadians(angleLo + (angleHi - angleLo) * rnd.nextDouble())
          * (rnd.nextBoolean() ? 1 : -1);
      // Rotates the horizontal heading by off.
      double c = Math.cos(off), s = Math.sin(off);
      double dx = hx * c - hz * s, dz = hx * s + hz * c;
      double d = minDist + (maxDist - minDist) * rnd.nextDouble();
      Spot sp = at(w, ex, ey, ez, feetY, lookX, lookY, lookZ,
          ex + dx * d, ez + dz * d, true);
      if (sp == null) continue;
      // prefer deep shadow, then an angle and distance close to the best ones
      sp.score = -sp.light * 0.3
          - Math.abs(sp.angle - ANGLE_BEST) / 10.0
          - Math.abs(sp.distance - dbest) / 6.0
          + rnd.nextDouble() * 0.2;
      // Lit spots are ranked apart, so any dark spot beats every lit one. For example, light 2,
      // angle 34 and distance 20 score -0.6 plus up to 0.2 of noise.
      if (sp.lit) { if (shade == null || sp.score > shade.score) shade = sp; }
      else if (best == null || sp.score > best.score) best = sp;
    }
    // restore the strict band: the samplers read the fields directly
    this.angleLo = ANGLE_MIN; this.angleHi = ANGLE_MAX; this.dy = DY;
    return best != null ? best : shade;   // bright only as the last resort
  }

  /**
   * The tunnel fallback: stand him nearly dead ahead, stepping back from the
   * wall in front of the player. Needs a wall at least 9 blocks away and
   * gives up closer than 8 blocks. The first dark spot wins, else the least
   * lit one.
   */
  private Spot corridor(BlockProbe w, double ex, double ey, double ez, double feetY,
                        double lookX, double lookY, double lookZ) {
    double hl = Math.sqrt(lookX * lookX + lookZ * lookZ);
    // Below 0.3 the gaze is too steep to give a usable horizontal axis.
    if (hl < 0.3) return null;
    double hx = lookX / hl, hz = lookZ / hl;
    // Probes at most 34 blocks ahead.
    double wall = TomSpots.wallAhead(w, ex, ey, ez, hx, hz, 34);
    if (wall < 9) return null;                   // too short to stand him in
    // at() reads these fields. The finally block restores the strict band on every return.
    angleLo = 0; angleHi = 55; dy = DY_WIDE;
    Spot best = null;   // the least bright spot along the axis
    try {
      // At most 16 positions. With the wall at 9 only d = 8 is tried, because the next step, 7.2,
      // stops the loop.
      for (int i = 0; i < TRIES_WIDE / 6; i++) {
        lastTries++;
        double d = wall - (1 + i * 0.8);         // 1, 1.8, 2.6, ... blocks back from the wall
        // Returns the least lit spot found so far, or null.
        if (d < 8) return best;
        double jit = Math.toRadians((rnd.nextDouble() - 0.5) * 10);   // +/- 5 deg
        double c = Math.cos(jit), s = Math.sin(jit);
        double dx = hx * c - hz * s, dz = hx * s + hz * c;
        Spot sp = at(w, ex, ey, ez, feetY, lookX, lookY, lookZ,
            ex + dx * d, ez + dz * d, true);
        if (sp == null) continue;
        if (!sp.lit) return sp;                  // first dark spot wins - bright is last resort
        if (best == null || sp.light < best.light) best = sp;
      }
      return best;
    } finally {
      angleLo = ANGLE_MIN; angleHi = ANGLE_MAX; dy = DY;
    }
  }

  /**
   * A spot about {@code dist} blocks from the eye along the direction
   * ({@code bx}, {@code bz}): straight along it first, then fanned up to
   * +/- 12 degrees. No on-screen check. Returns the first dark spot, else the
   * least lit one found, or {@code null}.
   */
  public Spot closer(BlockProbe w, double ex, double ey, double ez, double feetY,
                     double bx, double bz, double dist) {
    // checkAngle is false below, so the angle fields are not used, but the height range comes from
    // the current dy.
    lastTries = lastNoFloor = lastBright = lastHidden = lastOffScreen = 0;
    Spot shade = null;
    for (int i = 0; i < 24; i++) {
      lastTries++;
      // straight along the direction first, then a fan with a jittered distance
      double off = Math.toRadians(i == 0 ? 0 : (rnd.nextDouble() - 0.5) * 24);
      double c = Math.cos(off), s = Math.sin(off);
      double dx = bx * c - bz * s, dz = bx * s + bz * c;
      // Offset from -0.75 to +1.75, skewed beyond dist.
      double d = dist + (i == 0 ? 0 : (rnd.nextDouble() - 0.3) * 2.5);
      // lookY of 0 makes the recorded angle horizontal only.
      Spot sp = at(w, ex, ey, ez, feetY, bx, 0, bz, ex + dx * d, ez + dz * d, false);
      if (sp == null) continue;
      // a bright spot is kept in reserve: a dark one anywhere wins
      if (!sp.lit) return sp;
      if (shade == null || sp.light < shade.light) shade = sp;
    }
    return shade;
  }

  private Spot at(BlockProbe w, double ex, double ey, double ez, double feetY,
                  double lookX, double lookY, double lookZ, double x, double z,
                  boolean checkAngle) {
    // Math.floor, not a cast, so negative coordinates land in the right cube.
    int cx = (int) Math.floor(x), cz = (int) Math.floor(z);
    // Reads the dy field, so the current pass sets the height range.
    int y = floor(w, cx, cz, (int) Math.floor(feetY), dy);
    if (y == Integer.MIN_VALUE) { lastNoFloor++; return null; }
    int light = w.light(cx, y, cz);
    boolean lit = light > lightMax;
    // Without allowShade any light above lightMax is rejected. With it, up to SHADE_MAX is kept
    // and flagged lit.
    if (lit && (!allowShade || light > SHADE_MAX)) { lastBright++; return null; }
    double px = cx + 0.5, pz = cz + 0.5;
    // The angle is aimed at the low body point.
    double vx = px - ex, vy = y + BODY_LOW - ey, vz = pz - ez;
    double angle = GlimpseSpotFinder.angleDeg(lookX, lookY, lookZ, vx, vy, vz);
    // the spot must be in the frame: the angle band with 3 deg of grace inward
    // and 5 deg outward, and not too far above or below the gaze
    if (checkAngle && (angle < angleLo - 3 || angle > angleHi + 5
                       || Math.abs(GlimpseSpotFinder.verticalDeg(lookX, lookY, lookZ, vx, vy, vz)) > VERTICAL_MAX)) {
      // With the strict band, angles from 22 to 50 pass.
      lastOffScreen++;
      return null;
    }
    if (!visible(w, ex, ey, ez, px, y, pz)) { lastHidden++; return null; }
    Spot sp = new Spot();
    sp.x = px; sp.y = y; sp.z = pz; sp.light = light;
    sp.lit = lit;
    // Horizontal distance only. The height difference does not count.
    sp.distance = Math.sqrt(vx * vx + vz * vz);
    sp.angle = angle;
    return sp;
  }

  /**
   * Visible when both the low and the high body point ({@link #BODY_LOW},
   * {@link #BODY_HIGH} above the floor) are in clear line of sight from the eye.
   */
  public boolean visible(BlockProbe w, double ex, double ey, double ez,
                         double px, double feetY, double pz) {
    // A negative result from blocked is taken as an unobstructed line. Both points must pass.
    return eye.blocked(w, ex, ey, ez, px, feetY + BODY_LOW, pz, 0) < 0
        && eye.blocked(w, ex, ey, ez, px, feetY + BODY_HIGH, pz, 0) < 0;
  }

  /**
   * Floor + the free cube above it, closest to {@code y},
   * preferring the LOWER cube on a tie.
   */
  static int floor(BlockProbe w, int cx, int cz, int y, int dyMax) {
    // Probes y, y-1, y+1, y-2, ..., so ties go to the lower cube. 2*dyMax+1 heights in all.
    for (int k = 0; k <= 2 * dyMax; k++) {
      int py = y + ((k & 1) == 0 ? k / 2 : -((k + 1) / 2));
      int under = w.material(cx, py - 1, cz);
      if (!BlockProbe.blocks(under) || under == 3 || under == 8
          || w.sight(cx, py - 1, cz) == 5) continue;   // not a floor he may stand on
      if (TomSpots.roomy(w, cx, py, cz)) return py;
    }
    return Integer.MIN_VALUE;
  }

  /** A probe where the two cubes at ({@code x}, {@code y}..{@code y + 1}, {@code z})
      read as air for material and as sight value 1; everything else is
      passed through. */
  public static BlockProbe opened(BlockProbe w, int x, int y, int z) {
    // A view, not a copy: every other read goes to w at call time.
    return new BlockProbe() {
      boolean door(int ax, int ay, int az) {
        // Only the cube at y and the one above it.
        return ax == x && az == z && (ay == y || ay == y + 1);
      }
      public int material(int ax, int ay, int az) {
        return door(ax, ay, az) ? 0 : w.material(ax, ay, az);
      }
      public int light(int ax, int ay, int az) { return w.light(ax, ay, az); }
      public int sight(int ax, int ay, int az) {
        return door(ax, ay, az) ? 1 : w.sight(ax, ay, az);
      }
    };
  }

  /** Why the last search failed, for diagnostics. */
  public String describe() {
    return String.format(Locale.ROOT,
        "tentativas=%d sem_chão=%d claro=%d escondido=%d fora_da_tela=%d%s",
        lastTries, lastNoFloor, lastBright, lastHidden, lastOffScreen,
        lastWide ? " (cone largo)" : "");
  }
}
