package com.obnonex.core;

import java.util.Locale;
import java.util.Random;

/**
 * The stalker's meter, pure logic so it can be unit tested. The value fills
 * toward a randomly drawn threshold, and when it crosses it the stalker is
 * <em>called</em>. The fill comes from danger factors (dark, running, mining,
 * falling, dripstone, low sanity, having glimpsed him). Light in the hand, a
 * lit place and sneaking slow it down or drain it. After any event the meter
 * restarts low and a new threshold is drawn.
 *
 * <p>Besides the threshold call it also rolls three other events: "behind Tom"
 * right after a glimpse, a forced call when sanity stays very low for too long
 * ("Tom pavor"), and rare random events. None of them fire while the caller's
 * {@code ready} flag is false.
 */
public final class CrawlerMeter {

  /** Why the meter called him. */
  public enum Event { NONE, CALL, BEHIND_TOM, RARE, DREAD }

  // 0..100 meter, threshold drawn at random per cycle
  public static final double MAX = 100, THRESHOLD_MIN = 45, THRESHOLD_MAX = 85;
  /**
   * Drained on every outside step, on top of any other drain, so an idle meter outside slowly
   * empties.
   */
  public static final double OUTSIDE_DRAIN = 0.15;

  // Tom pavor: sanity at or below DREAD_SANITY arms a deadline of DREAD_MIN..DREAD_MAX
  // steps. Held that long, it forces a call. SANITY_ANY weights the low-sanity fill.
  public static final double SANITY_ANY = 1.2;
  /**
   * Inclusive: sanity of exactly 15 both arms the deadline and counts toward it.
   */
  public static final double DREAD_SANITY = 15;
  /**
   * Counted in steps. A draw of 120 forces the call on the 120th low-sanity step unless another
   * event resets first.
   */
  public static final double DREAD_MIN = 60, DREAD_MAX = 180;

  // chance per step of a rare event anywhere (scaled by the place outside,
  // doubled below half sanity)
  public static final double RARE_ANY_PER_SECOND = 0.00018518518518518518;
  // Place weights for the outside fill, see placeWeight
  public static final double PLACE_DARK_WILD = 0.7;   // open and dark
  public static final double PLACE_DARK = 0.5;        // dark, not open
  public static final double PLACE_DIM = 0.2;         // light 8..11
  public static final double PLACE_LIT = 0.06;        // light 12 and above

  /**
   * The outside meter's place weight, from whether the place is open and dark
   * ({@code wildDark}) and the light level found there. A bright spot keeps
   * only {@link #PLACE_LIT} of the fill, a dim one {@link #PLACE_DIM}.
   */
  public static double placeWeight(boolean wildDark, int light) {
    // Brightest band is checked first, so light alone decides and wildDark only matters below 8.
    if (light >= 12) return PLACE_LIT;
    if (light >= 8) return PLACE_DIM;
    return wildDark ? PLACE_DARK_WILD : PLACE_DARK;
  }

  // per-step rates and light levels
  public static final double DARK = 0.6, RUN = 1.5, PER_BLOCK = 0.5;
  /**
   * Four mined blocks at PER_BLOCK already reach MINE_CAP. LONG_MINING is compared with the int
   * streak.
   */
  public static final double MINE_CAP = 2.0, LONG_MINING = 20.0;
  public static final double FALL_PER_HP = 2.0;
  /**
   * Twenty-five nearby blocks reach DRIP_CAP, and a dripstone cave adds DRIP_BIOME on top of that.
   */
  public static final double DRIP_PER_BLOCK = 0.04, DRIP_CAP = 1.0, DRIP_BIOME = 0.3;
  public static final double SANITY = 0.8, GLIMPSE = 25.0, TORCH = 3.0;
  public static final double LIT = 2.0, SNEAK = 0.8, OUTSIDE = 5.0;
  public static final int LIT_LEVEL = 8, DARK_LEVEL = 4;
  public static final double BEHIND_TOM = 0.25;
  // chance per step of a rare event in a dripstone cave
  public static final double RARE_PER_SECOND = 0.0004166666666666667;

  /** The situation for one step (everything the meter needs to know). */
  public static final class Inputs {
    public boolean enabled = true;
    /** While false the meter fills slowly and nothing fires. */
    public boolean ready = true;
    public boolean inCave;
    public boolean dripstoneCave;
    public boolean sprinting;
    /** Player is sneaking (crouching) - halves the fill while held. */
    public boolean sneaking;
    /** Player holds a light-emitting item - drains the meter. */
    public boolean lightInHand;
    public boolean nightVision;
    /** Block-light level (0..15) at the player. */
    public int light;
    public int blocksMined;
    /** Length of the current mining streak; from {@link #LONG_MINING} on, mining weighs more. */
    public int miningStreak;
    public double fallDamage;
    /** Count of dripstone blocks near the player (0 = none). */
    public int dripstoneNear;
    public double sanity = 100;
    /** The player has just glimpsed him. */
    public boolean glimpseSeen;
    /** Outside, the weight 0..1 of the place on the fill; see {@link #placeWeight}. */
    public double place = 1.0;
  }

  private final Random rnd;
  private double value;
  private double threshold;
  private double lastRate;
  private String lastWhy = "-";
  private double dread;          // accumulated at low sanity
  private double dreadDeadline;  // 0 = not armed

  public CrawlerMeter(Random rnd) {
    this.rnd = rnd;
    // Drawn up front so the first call follows the same 45..85 rule as every later one.
    this.threshold = drawThreshold();
  }

  private double drawThreshold() {
    // Uniform in [45, 85).
    return THRESHOLD_MIN + (THRESHOLD_MAX - THRESHOLD_MIN) * rnd.nextDouble();
  }

  /**
   * Advance one step and report what fired. Every event resets the meter to a
   * low value and draws a new threshold.
   */
  public Event step(Inputs in) {
    // Only the value drains, 5 per step. The threshold and the dread state stay as they are until
    // re-enabled.
    if (!in.enabled) {                     // Tom off: drain toward calm, no behavior
      value = Math.max(0, value - 5);
      lastRate = 0;
      lastWhy = "off";
      return Event.NONE;
    }
    // night vision in a cave tops the meter up; the call waits until it wears off
    if (in.nightVision && in.inCave) value = MAX;
    double rate = 0;
    double drain = 0;
    StringBuilder why = new StringBuilder();
    if (!in.inCave) {
      // outside, most factors are weighted by the place
      double pw = Math.max(0, Math.min(1, in.place));
      // Shows the clamped weight, not the raw place. Clamping keeps an out-of-range place from
      // amplifying or inverting the fill.
      why.append(String.format(Locale.ROOT, "fora(%.2f) ", pw));
      // Outside, dark means light 0..7, a wider band than the cave's DARK_LEVEL.
      if (in.light <= LIT_LEVEL - 1 && !in.lightInHand) rate += note(why, "escuro", DARK * pw);
      // RUN * DARK = 0.9 per step at full weight, for example 0.45 at place 0.5.
      if (in.sprinting) rate += note(why, "correndo", RUN * DARK * pw);
      if (in.fallDamage > 0) rate += note(why, "queda", in.fallDamage * FALL_PER_HP * pw);
      // The glimpse fill is not weighted by the place.
      if (in.glimpseSeen) rate += note(why, "viu o Tom", 15);
      // Linear below 50. At sanity 20 it is 30/50 * 1.2 = 0.72, times at least 0.4, so even a lit
      // place keeps part of it.
      if (in.sanity < 50)
        rate += note(why, "sanidade", (50 - in.sanity) / 50 * SANITY_ANY * Math.max(0.4, pw));
      drain += OUTSIDE_DRAIN;
      // An unweighted 0.9 per step, the same figure as full-weight sprinting.
      if (in.lightInHand) drain += RUN * DARK;
      if (in.sneaking) {
        // Halved before the variance roll. Drains are not affected.
        rate *= 0.5;
        why.append("-agachado ");
      }
    } else {
      if (in.light <= DARK_LEVEL && !in.lightInHand) rate += note(why, "escuro", DARK);
      if (in.sprinting) rate += note(why, "correndo", RUN);
      // a long mining streak weighs more
      if (in.blocksMined > 0) {
        // For example, 3 blocks give min(2, 1.5) = 1.5, and 2.25 on a streak of 20 or more.
        double mine = Math.min(MINE_CAP, in.blocksMined * PER_BLOCK)
                    * (in.miningStreak >= LONG_MINING ? 1.5 : 1.0);
        rate += note(why, "minerando", mine);
      }
      if (in.fallDamage > 0) rate += note(why, "queda", in.fallDamage * FALL_PER_HP);
      if (in.dripstoneNear > 0) rate += note(why, "dripstone", Math.min(DRIP_CAP, in.dripstoneNear * DRIP_PER_BLOCK));
      if (in.dripstoneCave) rate += note(why, "caverna de dripstone", DRIP_BIOME);
      // With these constants the max is 1.2, so sanity 0 in a cave adds 1.2.
      if (in.sanity < 50)
        rate += note(why, "sanidade", (50 - in.sanity) / 50 * Math.max(SANITY, SANITY_ANY));
      if (in.glimpseSeen) rate += note(why, "viu o Tom", GLIMPSE);
      // light in the hand and a lit place drain the meter
      if (in.lightInHand) { drain += TORCH; why.append("-luz na mão "); }
      // Drains stack: a torch in hand in a lit place takes 5 per step.
      if (in.light >= LIT_LEVEL) { drain += LIT; why.append("-lugar claro "); }
      // crouching = quieter: slower fill and an extra drain
      if (in.sneaking) {
        rate *= 0.5;
        drain += 0.8;
        why.append("-agachado ");
      }
    }
    // natural variance so calls are not metronomic (0.6..1.4)
    rate *= 0.6 + 0.8 * rnd.nextDouble();
    // Only the fill is cut. Drains apply in full, so a not-ready meter with any drain tends to
    // fall.
    if (!in.ready) rate *= 0.3;             // not ready: builds slowly
    // Net change after variance and the ready cut, before clamping.
    lastRate = rate - drain;
    lastWhy = why.length() == 0 ? "-" : why.toString().trim();

    // The night-vision top-up to MAX can still be pulled back by this step's drain.
    value = Math.max(0, Math.min(MAX, value + rate - drain));

    // Tom pavor: each step at low sanity counts toward a random deadline;
    // above it the count drains, and the deadline disarms once it is empty
    if (in.sanity <= DREAD_SANITY) {
      // Drawn once per arming and kept fixed while dread counts.
      if (dreadDeadline <= 0) dreadDeadline = DREAD_MIN + (DREAD_MAX - DREAD_MIN) * rnd.nextDouble();
      dread += 1;
    } else {
      // Recovery runs twice as fast as the build-up. 100 low steps clear after 50 steps above 15,
      // which also disarms the deadline.
      dread = Math.max(0, dread - 2);
      if (dread == 0) dreadDeadline = 0;
    }

    // Dread keeps counting while not ready, so a forced call can fire on the first ready step.
    if (!in.ready) return Event.NONE;

    // "Behind Tom" first, only right after a glimpse; half as likely outside
    if (in.glimpseSeen && rnd.nextDouble() < BEHIND_TOM * (in.inCave ? 1.0 : 0.5)) return fire(Event.BEHIND_TOM);

    // Night vision blocks only this call. Behind-Tom, dread and rare events still roll.
    if (!in.nightVision && value >= threshold) return fire(Event.CALL);

    // Tom pavor: dread held until the deadline is a forced call
    if (dreadDeadline > 0 && dread >= dreadDeadline) return fire(Event.DREAD);

    // rare events: one only in dripstone caves, one anywhere
    if (in.inCave && in.dripstoneCave && rnd.nextDouble() < RARE_PER_SECOND) return fire(Event.RARE);
    // A second roll, taken even after the dripstone roll missed. About 1 in 5400 per step here,
    // against about 1 in 2400 for the dripstone one.
    double rareChance = RARE_ANY_PER_SECOND;
    // Outside, a place of 0 turns this roll off.
    rareChance *= in.inCave ? 1.0 : Math.max(0.0, Math.min(1.0, in.place));
    if (in.sanity < 50) rareChance *= 2.0;
    if (rnd.nextDouble() < rareChance) return fire(Event.RARE);
    return Event.NONE;
  }

  /** Append a contribution to the breakdown string and return it. */
  private double note(StringBuilder why, String name, double contribution) {
    why.append(name).append(' ');
    return contribution;
  }

  private Event fire(Event e) {
    // 0..15 is below THRESHOLD_MIN, so the next call needs at least 30 of fresh fill.
    value = 15 * rnd.nextDouble();   // fresh, low, never already full
    // Every event also disarms dread.
    dread = 0;
    dreadDeadline = 0;
    threshold = drawThreshold();
    return e;
  }

  public double value() { return value; }
  public double threshold() { return threshold; }

  /** Diagnostic line: value/threshold, rate and the active factors. */
  public String describe() {
    // Shown only while a deadline is armed.
    String dr = dreadDeadline > 0
        ? String.format(Locale.ROOT, " pavor %.0f/%.0fs", dread, dreadDeadline) : "";
    return String.format(Locale.ROOT, "%.0f/%.0f (%+.1f/s: %s)%s",
        value, threshold, lastRate, lastWhy, dr);
  }
}
