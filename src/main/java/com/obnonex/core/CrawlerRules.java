package com.obnonex.core;

/**
 * Pure decisions of the stalker, kept free of game types so every rule can be
 * tested on its own.
 *
 * <p>He keeps to the dark: light at his avoid level on him drives him off,
 * dim light slows him, and a player standing in such light makes him lurk
 * instead of chase. Being hurt, struck, too old, an owner gone, or a player
 * who keeps the vision off or stays out of reach at an edge also make him give up.
 */
public final class CrawlerRules {
  private CrawlerRules() {}

  /** Light at the player's feet from which the player counts as standing in light. */
  public static final int PLAYER_LIT = 8;
  /** Seconds of vision off on lit ground before he gives up. */
  public static final double LIT_GRACE = 1.0;
  /** How long he waits at an edge of the light before leaving. */
  public static final double EDGE_PATIENCE = 12;
  public static final double FLEE_MAX = 6;
  public static final double FLEE_GONE_DIST = 12;

  public static final double REACH = 1.4;
  /** Within this he keeps hunting; beyond, the drain pauses. */
  public static final double HUNT_RANGE = 40;
  /** Gaze angle and distance within which he counts as seen (see {@link #seen}). */
  public static final double SEEN_ANGLE = 25;
  public static final double SEEN_DIST = 24;
  /** Min seconds between sighting events. */
  public static final double SEEN_COOLDOWN = 10;

  /** Seconds out of the player's gaze before he times out (see {@link #lookRule}). */
  public static final double UNSEEN_VANISH = 7;

  /** Ticks in view required before a sighting counts. */
  public static final int REALLY_SEEN_TICKS = 10;

  /** Gaze angle within which the player counts as looking at him. */
  public static final double LOOK_ANGLE = 35;
  /** Gaze angle from which the player counts as having turned away from him. */
  public static final double BACK_ANGLE = 100;
  /** Speed factor in daylight on ground in or above the dim band. */
  public static final double DAYLIGHT_SPEED = 0.75;
  /** Light levels below the avoid level that still count as dim. */
  public static final int DIM_BAND = 2;

  /** Why he gives up (NONE = he does not). */
  public enum Reason { NONE, LIGHT_ON_IT, VISION_OFF_LIT, VISION_OFF_LONG, EDGE, HURT, OLD, OWNER_GONE, STRUCK,
                       SEEN_TURNED, UNSEEN_TIMEOUT, STALK_END }

  /**
   * Filters a give-up reason while he stalks or chases.
   *
   * <ul>
   *   <li>While stalking only OWNER_GONE, HURT and STRUCK end him; every other
   *       reason is ignored.</li>
   *   <li>While chasing, OLD is ignored.</li>
   * </ul>
   */
  public static Reason duringStalk(Reason r, boolean stalking, boolean chase) {
    if (r == Reason.NONE) return r;
    // Stalking takes precedence when both flags are true.
    if (stalking) return r == Reason.OWNER_GONE || r == Reason.HURT || r == Reason.STRUCK ? r : Reason.NONE;
    // While chasing, OLD is the only reason dropped.
    if (chase && r == Reason.OLD) return Reason.NONE;
    return r;
  }

  /**
   * What the gaze does to the stalker.
   *
   * <p>Once the player has seen him, turning away ({@link #BACK_ANGLE} or more)
   * ends him. Not looking at him (outside {@link #LOOK_ANGLE} or without line of
   * sight) for {@link #UNSEEN_VANISH} seconds' worth of ticks ends him too.
   *
   * {@code seenEver} = the player has had sight of him;
   * {@code unseenTicks} = ticks since the last sighting (0 while in view).
   */
  public static Reason lookRule(boolean seenEver, double angle, boolean lineOfSight,
      int unseenTicks) {
    // Checked first and inclusive. Once seen, facing 100 degrees or more away ends him at once,
    // whatever unseenTicks says.
    if (seenEver && angle >= BACK_ANGLE) return Reason.SEEN_TURNED;
    // Angles above 35 but under 100 count as not looking without being turned away, so only the
    // timeout can end him there.
    boolean looking = angle <= LOOK_ANGLE && lineOfSight;
    // 7 seconds at 20 ticks each is 140 ticks.
    if (!looking && unseenTicks >= UNSEEN_VANISH * 20)
      return Reason.UNSEEN_TIMEOUT;
    return Reason.NONE;
  }

  /** Everything the decision needs. */
  public static final class Inputs {
    /** Seconds the stalker has been around. */
    public double age;
    /** A forced call: vision off is not a reason to give up. */
    public boolean forced;
    /** The player still exists. */
    public boolean ownerValid = true;

    /** Whether the player's vision is on. */
    public boolean ownerVision = true;
    /** Seconds the vision has been off (0 while on). */
    public double visionOffFor;
    /** Light at the player's feet. */
    public int playerLight;
    /** Light at his own position. */
    public int ownLight;
    /** The player stands in light too bright for him to approach. */
    public boolean blockedByLight;
    public double edgeFor;
    public boolean hurt;
    public boolean struck;
    public boolean daylight;
  }

  /** True in daylight or while the player stands below {@link #PLAYER_LIT}. */
  public static boolean meterVision(boolean daylight, int playerLight) {
    // Uses the same PLAYER_LIT threshold as giveUp's VISION_OFF_LIT check.
    return daylight || playerLight < PLAYER_LIT;
  }

  public static boolean blockedByLight(CrawlerDifficulty d, int playerFeetLight, boolean daylight) {
    // Never blocked in daylight. At night the check is inclusive at avoidLight.
    return !daylight && playerFeetLight >= d.avoidLight;
  }

  /** First matching cause wins. */
  public static Reason giveUp(CrawlerDifficulty d, Inputs in) {
    // Order is the priority: a missing owner outranks everything, and being struck outranks being
    // hurt.
    if (!in.ownerValid) return Reason.OWNER_GONE;
    if (in.struck) return Reason.STRUCK;
    if (in.hurt) return Reason.HURT;
    // at night, light at his avoid level on him drives him off
    if (!in.daylight && in.ownLight >= d.avoidLight) return Reason.LIGHT_ON_IT;
    if (in.age >= d.maxLife) return Reason.OLD;
    // vision off: on lit ground after LIT_GRACE, anywhere after noVisionGiveUp,
    // unless the call was forced
    if (!in.forced && !in.ownerVision) {
      // Lit ground needs only LIT_GRACE of vision off. Elsewhere the difficulty's longer limit
      // applies.
      if (in.playerLight >= PLAYER_LIT && in.visionOffFor >= LIT_GRACE)
        return Reason.VISION_OFF_LIT;
      if (in.visionOffFor >= d.noVisionGiveUp) return Reason.VISION_OFF_LONG;
    }
    // kept at the edge of the light for too long
    if (in.blockedByLight && in.edgeFor >= EDGE_PATIENCE) return Reason.EDGE;
    return Reason.NONE;
  }

  public enum Action { CHASE, LURK, FLEE }

  public static Action decide(CrawlerDifficulty d, Inputs in) {
    // Any reason means FLEE. duringStalk filtering is not applied here.
    if (giveUp(d, in) != Reason.NONE) return Action.FLEE;
    // The player in too much light means waiting at the edge instead of chasing.
    return in.blockedByLight ? Action.LURK : Action.CHASE;
  }

  /**
   * Speed factor by the light under the crawler: 0 at the avoid level, half in
   * the dim band, full in the dark. In daylight, {@link #DAYLIGHT_SPEED} from
   * the dim band up.
   */
  public static double lightSpeed(CrawlerDifficulty d, int light) {
    return lightSpeed(d, light, false);
  }

  public static double lightSpeed(CrawlerDifficulty d, int light, boolean daylight) {
    // Daylight never stops him, at most slowing him to DAYLIGHT_SPEED.
    if (daylight) return light >= d.avoidLight - DIM_BAND ? DAYLIGHT_SPEED : 1;
    // With avoidLight 10: light 10 and up gives 0, 8..9 gives 0.5, 7 and below gives 1.
    if (light >= d.avoidLight) return 0;
    if (light >= d.avoidLight - DIM_BAND) return 0.5;
    return 1;
  }

  /** Three discrete shadow bands (0 dark, 1 dim, 2 avoid); in daylight only 0 and 1. */
  public static int nodeLight(CrawlerDifficulty d, int light) {
    return nodeLight(d, light, false);
  }

  public static int nodeLight(CrawlerDifficulty d, int light, boolean daylight) {
    // Same band edges as lightSpeed, so the node bands and the speed agree.
    if (daylight) return light >= d.avoidLight - DIM_BAND ? 1 : 0;
    return light >= d.avoidLight ? 2 : light >= d.avoidLight - DIM_BAND ? 1 : 0;
  }

  /** Drain per second while the owner is within {@link #HUNT_RANGE}, else 0. */
  public static double drain(CrawlerDifficulty d, double ownerDist) {
    // Inclusive at 40 blocks.
    return ownerDist <= HUNT_RANGE ? d.drainPerSecond : 0;
  }

  /** Was he plainly visible this tick? Line of sight, close enough and near the gaze. */
  public static boolean seen(double angleDeg, double distance, boolean lineOfSight) {
    // Tighter than lookRule's LOOK_ANGLE: strictly under 25 degrees and within 24 blocks,
    // inclusive.
    return lineOfSight && distance <= SEEN_DIST && angleDeg < SEEN_ANGLE;
  }
}
