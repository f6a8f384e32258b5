package com.obnonex.core.lore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Chapter 3 finale: script cues, camera shots, screen curves and figure
 * poses for the main part and its two endings (A: the egg is given, B: the egg
 * is kept). Pure data + small pure curves; rig/VFX/audio consume it. No
 * Minecraft imports.
 *
 * Times are in ticks (20 per second); {@link #s(double)} converts seconds.
 */
public final class Finale {
  private Finale() {}

  static int s(double sec) {
    // Rounds to the nearest tick: s(3.5) is 70 and s(0.05) is 1.
    return (int) Math.round(sec * 20.0);
  }

  /** The world may only be frozen when enabled in config, in single player, with at most one player online. */
  public static boolean mayFreezeWorld(boolean configOn, boolean dedicated, boolean openToOthers, int playersOnline) {
    return configOn && !dedicated && !openToOthers && playersOnline <= 1;
  }

  // ===== PART 1 timeline =====
  /** Screen shaking begins; it reaches full strength at FULL_WHITE. */
  public static final int SHAKE_FROM = s(1.0);

  /** Screen is fully white. */
  public static final int FULL_WHITE = s(3.5);

  /** World freeze; Kai appears and the white fades out. */
  public static final int FREEZE = s(4.0);
  public static final int LIGHTS = s(13.0); // the four appear as sparks
  public static final int LAND = s(18.0); // they land in light form
  /** Kai turns to his half form. */
  public static final int HALF = s(60.0);

  public static final int STAND = s(73.0);
  public static final int HUG = s(98.5);
  public static final int TURN = s(104.0);
  public static final int EGG = s(138.5);
  /** White fades back in over two seconds. */
  public static final int INTO_WHITE = s(149.0);
  // End cards, then the choice.
  public static final int TEXT1 = s(151.0);
  public static final int TEXT2 = s(157.0);
  public static final int CHOICE = s(163.0);

  // ===== Ending timings =====
  public static final int END_A = s(35.0);
  public static final int END_B = s(22.0);

  // ===== Part A =====
  public static final int A_HEAL = s(7.0);
  public static final int A_PUT_EGG = s(15.0);
  public static final int A_WALK = s(20.0);
  public static final int A_WAVE = s(28.0);
  public static final int A_RISE = s(30.0);

  // ===== Part B =====
  public static final int B_SHADOW = s(9.0);
  public static final int B_RISE = s(16.0);

  // ===== Player =====
  public static final double PLAYER_DIST = 8.5;

  /** Hold skip for this many ticks to jump to SKIP_TO (the end cards). */
  public static final int SKIP_HOLD = 40;
  public static final int SKIP_TO = TEXT1;

  // ================= Script cues =================

  public enum Who {
    TOM,
    GUI,
    KEV,
    DEAN,
    KAI,
    ALL,
    NONE
  }

  public record Cue(int tick, String event, Who who) {
    /**
     * pace, paced, speaking and lineAt treat a cue as dialogue only when this is non-null.
     */
    public String line() {
      return Chapter3Sounds.lineKey(event);
    }
  }

  private static Cue c(double sec, String ev, Who w) {
    return new Cue(s(sec), ev, w);
  }

  /** Main finale script: dialogue lines and sound/engine events. */
  public static final List<Cue> CUES;

  public static final List<Cue> CUES_A;
  public static final List<Cue> CUES_B;

  static {
    // Times here are literals that repeat the timeline constants (98.5 is HUG, 138.5 is EGG);
    // changing a constant does not move its cue.
    List<Cue> l =
        new ArrayList<>(
            List.of(
                // ===== Part 1 =====
                c(0.05, "kai_v_scream_death", Who.KAI),
                // world freeze
                c(1.0, "white_freeze_rise", Who.NONE),
                c(4.0, "world_freeze_stop", Who.NONE),
                c(6.0, "freeze_room_tone", Who.NONE),
                c(9.0, Chapter3Sounds.breathEnder(2), Who.KAI),
                // the four arrive
                c(13.0, "five_arrive", Who.NONE),
                c(18.0, "cut_transform", Who.NONE),

                c(22.0, Chapter3Sounds.finale("tom", 1), Who.TOM),
                c(26.0, k(1), Who.KAI),
                c(30.0, Chapter3Sounds.finale("gui", 1), Who.GUI),
                c(35.5, k(2), Who.KAI),
                c(40.0, Chapter3Sounds.finale("kev", 1), Who.KEV),
                c(45.0, Chapter3Sounds.finale("dean", 1), Who.DEAN),
                c(49.0, k(3), Who.KAI),
                c(56.0, Chapter3Sounds.finale("dean", 2), Who.DEAN),
                c(60.0, "kailan_half_shift", Who.KAI), // the HALF form
                c(63.0, k(4), Who.KAI),

                c(69.0, Chapter3Sounds.finale("tom", 2), Who.TOM),
                c(73.0, k(5), Who.KAI),

                c(79.0, k(6), Who.KAI),
                c(86.0, Chapter3Sounds.finale("gui", 2), Who.GUI),
                c(91.0, k(7), Who.KAI),
                c(95.0, Chapter3Sounds.finale("kev", 2), Who.KEV),

                // HUG
                c(98.5, "cut_hug", Who.NONE),
                c(99.0, "kai_v_laugh_soft_02", Who.KAI),

                c(106.0, Chapter3Sounds.finale("tom", 3), Who.TOM),
                c(111.0, Chapter3Sounds.finale("tom", 4), Who.TOM),
                c(113.0, "tom_v_snicker", Who.TOM),
                c(114.5, Chapter3Sounds.finale("gui", 3), Who.GUI),
                c(118.5, Chapter3Sounds.finale("kev", 3), Who.KEV),
                c(122.5, Chapter3Sounds.finale("dean", 3), Who.DEAN),
                c(127.0, k(8), Who.KAI),
                c(132.0, Chapter3Sounds.finale("tom", 5), Who.TOM),

                c(135.5, Chapter3Sounds.finale("all", 1), Who.ALL),
                c(138.5, "egg_appear", Who.NONE), // the EGG appears

                c(141.0, k(9), Who.KAI),
                c(145.0, Chapter3Sounds.finale("dean", 4), Who.DEAN),
                // white out
                c(149.0, "white_freeze_full", Who.NONE),

                // ===== THE END CARDS, then THE CHOICE =====
                c(151.0, "text_float_in", Who.NONE),
                c(157.0, "text_float_in", Who.NONE),
                c(163.0, "choice_appear", Who.NONE)));
    CUES = sorted(l);

    // ===== PART A: the egg is given =====
    CUES_A =
        sorted(
            List.of(
                c(0.05, "choice_select", Who.NONE),
                c(0.3, "egg_give", Who.NONE),
                c(3.0, k(10), Who.KAI),
                c(7.0, "cut2_heal", Who.NONE),
                c(7.2, "kailan_heal", Who.KAI),
                c(11.0, k(11), Who.KAI),
                c(15.0, k(12), Who.KAI),
                c(20.0, Chapter3Sounds.finale("tom", 6), Who.TOM),
                c(25.0, Chapter3Sounds.finale("kev", 4), Who.KEV),
                c(28.0, Chapter3Sounds.finale("all", 2), Who.ALL),
                c(30.0, "c3_ascend", Who.NONE),
                c(30.2, "c2_peace_swell", Who.NONE)));

    // ===== PART B: the egg is kept =====
    CUES_B =
        sorted(
            List.of(
                c(0.05, "choice_select", Who.NONE),
                c(0.3, "egg_keep", Who.NONE),
                c(3.0, k(13), Who.KAI),
                c(5.0, k(14), Who.KAI),
                c(9.0, "kailan_shadow_return", Who.KAI),
                c(11.0, Chapter3Sounds.finale("gui", 4), Who.GUI),
                c(14.0, Chapter3Sounds.finale("kev", 5), Who.KEV),
                c(16.0, Chapter3Sounds.finale("dean", 5), Who.DEAN),
                c(20.0, Chapter3Sounds.breathEnder(3), Who.KAI)));

  }

  /** Voice line length in ticks, via DialoguePacer. */
  public static int lineLen(String event) {
    return DialoguePacer.voiceTicks(event, 60);
  }

  /** Mood tag handed to DialoguePacer for a line event (0, 1 or 2). */
  static int mood(String event) {
    if (event.equals(k(3)) || event.equals(k(7)) || event.equals(Chapter3Sounds.finale("dean", 2))
        || event.equals(Chapter3Sounds.finale("all", 1)))
      return 1;
    if (event.equals(k(9)) || event.equals(k(10)) || event.equals(k(13)))
      return 2;
    return 0;
  }

  /** Builds the pacing warp from a script's dialogue lines. */
  static DialoguePacer.Warp pace(List<Cue> cues) {
    List<DialoguePacer.Line> l = new ArrayList<>();
    for (Cue c : cues) {
      // Only cues with a non-null line() become paced lines. Who.ordinal() is handed to
      // DialoguePacer, so reordering the Who constants changes what it receives.
      if (c.line() != null) l.add(new DialoguePacer.Line(c.tick(), lineLen(c.event()),
          c.who().ordinal(), mood(c.event())));
    }
    return DialoguePacer.pace(l);
  }

  /** Re-time a script through a warp: line cues snap to their paced start,
   *  everything else follows realTick. */
  static List<Cue> paced(List<Cue> cues, DialoguePacer.Warp w) {
    List<Cue> out = new ArrayList<>();
    int i = 0;
    // i counts only line cues, in the same list order pace() used, so the i-th line cue gets the
    // i-th paced start. The two null tests must stay identical, or the starts shift onto the wrong
    // cues.
    for (Cue c : cues)
      out.add(new Cue(c.line() != null ? w.start(i++) : w.realTick(c.tick()), c.event(),
          c.who()));
    return sorted(out);
  }

  /** Sorts cues by tick into an unmodifiable list. */
  private static List<Cue> sorted(List<Cue> l) {
    List<Cue> c = new ArrayList<>(l);
    c.sort((a, b) -> Integer.compare(a.tick(), b.tick()));
    return Collections.unmodifiableList(c);
  }

  /** Paced scripts. */
  public static final DialoguePacer.Warp PACE = pace(CUES);
  public static final DialoguePacer.Warp PACE_A = pace(CUES_A);
  public static final DialoguePacer.Warp PACE_B = pace(CUES_B);
  /**
   * Static fields and blocks initialize in textual order, so these must stay below the block that
   * fills CUES, CUES_A and CUES_B; moved above it, pace() would receive null.
   */
  public static final List<Cue> PACED = paced(CUES, PACE);
  public static final List<Cue> PACED_A = paced(CUES_A, PACE_A);
  public static final List<Cue> PACED_B = paced(CUES_B, PACE_B);

  private static String k(int n) {
    return Chapter3Sounds.finale("kai", n);
  }

  /** The figures standing at SPOT, in order. */
  static final Who[] FOUR = {Who.TOM, Who.GUI, Who.KEV, Who.DEAN};

  // ================= The eye =================

  public record Shot(ShotRig.Shot shot, Who a, Who b) {}

  public static final List<Shot> SHOTS;

  static {
    List<Shot> sh = new ArrayList<>();
    // subject/target flags for ShotRig.Shot
    int A = 1;
    int B = 2;
    int P = 4;
    // AB is A | B.
    int AB = 3;
    int SP = 8;
    sh.add(new Shot(ShotRig.Shot.cut(0, AB | P, 0, 0.0, 0.0, 5.0, 5.0, 1.0, 1.0, 0.0), Who.KAI, Who.KAI));
    sh.add(new Shot(ShotRig.Shot.cut(FREEZE, AB | P, 0, 20.0, 40.0, 8.0, 14.0, 5.0, 10.0, 0.0), Who.KAI, Who.KAI));
    sh.add(new Shot(ShotRig.Shot.cut(s(9.0), A, A, 90.0, 100.0, 2.2, 2.0, 0.4, 0.3, 0.2), Who.KAI, Who.KAI));
    sh.add(new Shot(ShotRig.Shot.cut(LIGHTS, AB, 0, 160.0, 170.0, 7.0, 9.0, -2.5, -3.0, 0.0), Who.KAI, Who.ALL));
    sh.add(new Shot(ShotRig.Shot.cut(LAND, AB, B, 175.0, 185.0, 5.5, 5.5, 0.4, 0.4, 0.0), Who.KAI, Who.ALL));
    sh.add(new Shot(ShotRig.Shot.cut(s(22.0), B, B, 160.0, 170.0, 2.2, 2.2, -0.2, -0.2, 0.3), Who.KAI, Who.TOM));
    sh.add(new Shot(ShotRig.Shot.cut(s(26.0), A, A, 95.0, 90.0, 1.6, 1.4, 0.2, 0.2, 0.5), Who.KAI, Who.KAI));
    sh.add(new Shot(ShotRig.Shot.glide(s(30.0), B, B, 155.0, 165.0, 2.6, 2.0, 0.2, 0.2, 0.3), Who.KAI, Who.GUI));
    sh.add(new Shot(ShotRig.Shot.cut(s(35.5), A, A, 90.0, 90.0, 1.4, 1.3, 0.2, 0.2, 0.55), Who.KAI, Who.KAI));
    sh.add(new Shot(ShotRig.Shot.cut(s(40.0), B, B, 165.0, 165.0, 3.0, 3.0, 0.3, 0.3, 0.2), Who.KAI, Who.KEV));
    sh.add(new Shot(ShotRig.Shot.glide(s(45.0), B, B, 165.0, 160.0, 2.6, 2.6, 0.3, 0.3, 0.25), Who.KAI, Who.DEAN));
    sh.add(new Shot(ShotRig.Shot.cut(s(49.0), AB, SP, 90.0, 90.0, 2.8, 2.8, 0.3, 0.3, 0.2), Who.KAI, Who.DEAN));
    sh.add(new Shot(ShotRig.Shot.cut(HALF, A, A, 0.0, 0.0, 1.6, 1.6, 0.2, 0.2, 0.5), Who.KAI, Who.KAI));
    sh.add(new Shot(ShotRig.Shot.cut(s(69.0), B, B, 165.0, 165.0, 2.4, 2.4, 0.2, 0.2, 0.3), Who.KAI, Who.TOM));
    sh.add(new Shot(ShotRig.Shot.cut(STAND, AB, 0, 120.0, 210.0, 7.0, 7.0, 1.2, 1.2, 0.0), Who.KAI, Who.ALL));
    sh.add(new Shot(ShotRig.Shot.cut(s(95.0), AB, 0, 150.0, 150.0, 5.0, 5.0, 1.8, 1.8, 0.0), Who.KAI, Who.KEV));
    sh.add(new Shot(ShotRig.Shot.cut(TURN, AB | P, 0, 180.0, 180.0, 9.0, 9.0, 1.5, 1.5, 0.0), Who.KAI, Who.ALL));
    sh.add(new Shot(ShotRig.Shot.cut(s(106.0), B, B, 5.0, 5.0, 2.0, 2.0, 0.1, 0.1, 0.4), Who.KAI, Who.TOM));
    sh.add(new Shot(ShotRig.Shot.cut(s(114.5), B, B, 5.0, 5.0, 2.0, 2.0, 0.1, 0.1, 0.4), Who.KAI, Who.GUI));
    sh.add(new Shot(ShotRig.Shot.cut(s(118.5), B, B, 5.0, 5.0, 1.8, 1.8, 0.1, 0.1, 0.4), Who.KAI, Who.KEV));
    sh.add(new Shot(ShotRig.Shot.cut(s(122.5), B, B, 5.0, 5.0, 2.0, 2.0, 0.1, 0.1, 0.4), Who.KAI, Who.DEAN));
    sh.add(new Shot(ShotRig.Shot.cut(s(127.0), A, A, 5.0, 5.0, 2.2, 2.2, 0.2, 0.2, 0.4), Who.KAI, Who.KAI));
    sh.add(new Shot(ShotRig.Shot.cut(s(132.0), AB, 0, 90.0, 90.0, 7.0, 7.0, 0.6, 0.6, 0.0), Who.KAI, Who.ALL));
    sh.add(new Shot(ShotRig.Shot.cut(EGG, A, A, 30.0, 10.0, 2.4, 3.5, 0.6, 1.4, 0.3), Who.KAI, Who.KAI));
    sh.add(new Shot(ShotRig.Shot.cut(s(145.0), AB, 0, 90.0, 90.0, 7.0, 7.0, 0.6, 0.6, 0.0), Who.KAI, Who.ALL));
    sh.add(new Shot(ShotRig.Shot.glide(INTO_WHITE, A, A, 60.0, 60.0, 4.0, 1.4, 2.0, 3.0, 0.0), Who.KAI, Who.KAI));
    SHOTS = Collections.unmodifiableList(sh);
  }

  public static List<ShotRig.Shot> rigShots() {
    return SHOTS.stream().map(Shot::shot).toList();
  }

  public static Shot shot(double t) {
    // Builds a fresh rig list on each call. The index from rigShots() is used on SHOTS, which
    // holds because rigShots() maps SHOTS one to one in the same order.
    return SHOTS.get(ShotRig.index(rigShots(), t));
  }

  /** 1 before the freeze, 0 after. */
  public static double eyes(double t) {
    return t < FREEZE ? 1.0 : 0.0;
  }

  /** White overlay: ramps in from SHAKE_FROM to FULL_WHITE, holds until
   *  FREEZE, fades out over one second, sits at 0 until INTO_WHITE and then
   *  fades back in over two seconds. */
  public static double white(double t) {
    if (t < SHAKE_FROM) return 0.0;
    // Eased in with exponent 1.5: halfway, at t = 45, (25/50)^1.5 ≈ 0.35. Full white holds over
    // 70..80, and the fade out runs 80..100.
    if (t < FULL_WHITE) return Math.pow((t - SHAKE_FROM) / (FULL_WHITE - SHAKE_FROM), 1.5);
    if (t < FREEZE) return 1.0;
    if (t < FREEZE + 20) return 1.0 - (t - FREEZE) / 20.0;
    if (t < INTO_WHITE) return 0.0;
    if (t < INTO_WHITE + 40) return (t - INTO_WHITE) / 40.0;
    return 1.0;
  }

  /** Screen shake strength, from SHAKE_FROM until half a second after FULL_WHITE. */
  public static double shake(double t) {
    // Shake reaches 1 at FULL_WHITE (70) and holds until 80, which is also FREEZE, so shaking ends
    // at the freeze.
    return t >= SHAKE_FROM && t < FULL_WHITE + 10
        ? Math.min(1.0, (t - SHAKE_FROM) / (FULL_WHITE - SHAKE_FROM))
        : 0.0;
  }

  /** Grey tint, rising over half a second after the freeze. */
  public static double grey(double t) {
    return t < FREEZE ? 0.0 : Math.min(1.0, (t - FREEZE) / 10.0);
  }

  /** Grey tint for ending A, fading out over four seconds from A_RISE. */
  public static double greyA(double t) {
    return t < A_RISE ? 1.0 : Math.max(0.0, 1.0 - (t - A_RISE) / 80.0);
  }

  // ================= Text =================

  /** {cardIndex, alpha}; card 0 means no card. */
  public static double[] text(double t) {
    // Card 1 has 120 ticks and fades in and out over 24 each; card 2 only fades in and stays fully
    // shown through the choice.
    if (t >= TEXT1 && t < TEXT2) return new double[] {1, fade(t - TEXT1, TEXT2 - TEXT1)};
    if (t >= TEXT2 && t < CHOICE) return new double[] {2, Math.min(1.0, (t - TEXT2) / 24.0)};
    if (t >= CHOICE) return new double[] {2, 1.0};
    return new double[] {0, 0.0};
  }

  private static double fade(double u, double len) {
    // Takes the smaller of the rising and falling ramps: with len 120, u = 12 and u = 108 both
    // give 0.5.
    return Math.max(0, Math.min(1.0, Math.min(u / 24.0, (len - u) / 24.0)));
  }

  public static boolean choice(double t) {
    return t >= CHOICE;
  }

  // ================= Figures =================

  public enum Form {
    HIDDEN,
    SPARK,
    LIGHT,
    ENDER,
    HALF
  }

  public enum Pose {
    STAND,
    KNEEL,
    WALK,
    TALK,
    ARMS_CROSSED,
    HANDS_HIPS,
    REACH,
    WAVE,
    HUG,
    POINT,
    HAND_CHEST,
    SHRUG,
    HOLD
  }

  public record Fig(
      Who who,
      double x,
      double y,
      double z,
      double yaw,
      Form form,
      Pose pose,
      double alpha) {}

  /** Positions (x, z) of the four figures around Kai. */
  static final double[][] SPOT = {{-2.3, 2.3}, {-0.8, 3.0}, {0.8, 3.0}, {2.3, 2.3}};

  static double norm(double a) {
    // Java's % keeps the sign of the dividend, so -135 % 360 is -135; adding 360 and taking %
    // again gives 225, and values already in [0, 360) come back unchanged.
    return ((a % 360) + 360) % 360;
  }

  static double clamp01(double v) {
    return v < 0 ? 0 : v > 1 ? 1 : v;
  }

  static double smooth(double v) {
    return v * v * (3 - 2 * v);
  }

  /** Whether {@code who} is (co-)speaking at {@code t}. */
  public static boolean speaking(double t, Who w) {
    return speaking(CUES, t, w);
  }

  public static boolean speaking(List<Cue> cues, double t, Who w) {
    for (Cue c : cues)
      if (c.line() != null && (c.who() == w || c.who() == Who.ALL && w != Who.KAI)
          && t >= c.tick() && t < c.tick() + lineLen(c.event())) return true;
    return false;
  }

  public static List<Fig> figures(double t) {
    List<Fig> out = new ArrayList<>();

    // ===== Kai =====
    Form kf = t >= HALF ? Form.HALF : Form.ENDER;
    // KNEEL until STAND; HUG between HUG and TURN; otherwise talk or stand
    Pose kp =
        t < STAND
            ? Pose.KNEEL
            : (t >= HUG && t < TURN) ? Pose.HUG : (speaking(t, Who.KAI) ? Pose.TALK : Pose.STAND);
    double kyaw = 0;
    // Kai appears at the freeze
    if (t >= FREEZE) out.add(new Fig(Who.KAI, 0, 0, 0, kyaw, kf, kp, 1.0));

    // ===== the four =====
    for (int i = 0; i < 4; i++) {
      // FOUR and SPOT are matched by index.
      Who w = FOUR[i];
      double[] sp = SPOT[i];
      if (t < LIGHTS) continue; // they appear at LIGHTS, not before
      // fixed yaw from the spot until TURN, then 0
      double yaw = t >= TURN ? 0.0 : norm(Math.toDegrees(Math.atan2(sp[0], -sp[1])));
      if (t < LAND) {
        // drop in from above as sparks, staggered per figure
        double k = clamp01((t - LIGHTS - i * 12) / (LAND - LIGHTS - 36));
        out.add(new Fig(w, sp[0], 22 * (1 - smooth(k)), sp[1], yaw, Form.SPARK, Pose.STAND,
            k > 0 ? 1.0 : 0.2));
      } else {
        Pose p = pose(w, t);
        double x = sp[0], z = sp[1];
        // Kev steps in during his first line
        if (w == Who.KEV && t >= s(40) && t < s(45)) z -= 0.8 * clamp01((t - s(40)) / 20.0);
        if (w == Who.KEV && t >= s(45)) z -= 0.8; // and holds position
        // HUG — the four gather in
        if (t >= HUG && t < TURN) {
          double k = clamp01((t - HUG) / 30.0);
          x = sp[0] * (1 - 0.55 * k);
          z = sp[1] - 1.6 * k;
        }
        // Alpha ramps from 0.4 to 1.0 over the 20 ticks after LAND.
        out.add(new Fig(w, x, 0, z, yaw, Form.LIGHT, p, clamp01((t - LAND) / 20.0) * 0.6 + 0.4));
      }
    }
    return out;
  }

  private static Pose pose(Who w, double t) {
    // First match wins: HUG overrides every per-figure pose, and from 145 s Dean stays STAND even
    // while his line at that tick plays.
    if (t >= HUG && t < TURN) return Pose.HUG;
    if (w == Who.DEAN && t >= s(45) && t < s(56)) return Pose.ARMS_CROSSED;
    if (w == Who.TOM && t >= s(22) && t < s(26)) return Pose.HANDS_HIPS;
    if (w == Who.GUI && t >= s(30) && t < s(35)) return Pose.HOLD;
    if (w == Who.TOM && t >= s(69) && t < s(72)) return Pose.SHRUG;
    if (w == Who.TOM && t >= s(106) && t < s(111)) return Pose.POINT;
    if (w == Who.KEV && t >= s(118.5) && t < s(122)) return Pose.WAVE;
    if (w == Who.DEAN && t >= s(122.5) && t < s(127)) return Pose.HAND_CHEST;
    if (t >= s(135.5) && t < s(145)) return Pose.REACH;
    if (w == Who.DEAN && t >= s(145)) return Pose.STAND;
    return speaking(t, w) ? Pose.TALK : Pose.STAND;
  }

  // ================= Part A figures =================

  /** Figures for ending A: Kai heals, walks over, everyone waves and rises. */
  public static List<Fig> figuresA(double t) {
    List<Fig> out = new ArrayList<>();
    // LIGHT from 30 ticks after the heal cue at A_HEAL.
    Form kf = t >= A_HEAL + 30 ? Form.LIGHT : Form.HALF;
    // rise reaches 30 exactly 80 ticks after A_RISE and keeps growing. The alpha below fades from
    // rise 20 (about 62 ticks in) to 0 at rise 30, and Math.max holds it at 0 after that. greyA
    // uses the same 80 ticks.
    double rise = t >= A_RISE ? Math.pow((t - A_RISE) / 80.0, 1.6) * 30 : 0.0;
    // Kai holds the egg, kneels to put it down at A_PUT_EGG, then walks from A_WALK.
    double kx = 0, kz = 0;
    if (t >= A_WALK) {
      double k = clamp01((t - A_WALK) / 50.0);
      kx = -0.2 * k;
      kz = 1.6 * k;
    }
    // HOLD until 300, KNEEL over 300..340, STAND until A_WALK (400), WALK for 50 ticks, then STAND
    // again. WAVE from A_WAVE (560) is checked before WALK.
    Pose kp =
        t < A_PUT_EGG
            ? Pose.HOLD
            : t < A_PUT_EGG + 40
                ? Pose.KNEEL
                : t >= A_WAVE
                    ? Pose.WAVE
                    : (t < A_WALK + 50 && t >= A_WALK ? Pose.WALK : Pose.STAND);
    out.add(
        new Fig(
            Who.KAI,
            kx,
            rise,
            kz,
            0,
            kf,
            kp,
            Math.max(0, rise > 20 ? 1.0 - (rise - 20) / 10.0 : 1.0)));
    for (int i = 0; i < 4; i++) {
      double[] sp = SPOT[i];
      Pose p = (t >= A_WAVE ? Pose.WAVE : (speaking(CUES_A, t, FOUR[i]) ? Pose.TALK : Pose.STAND));
      double alpha = rise > 20 ? 1.0 - (rise - 20) / 10.0 : 1.0;
      out.add(new Fig(FOUR[i], sp[0], rise, sp[1], t >= A_WAVE ? 0.0 : 180, Form.LIGHT, p,
          Math.max(0, alpha)));
    }
    return out;
  }

  // ================= Part B figures =================

  /** Figures for ending B: Kai returns to his ender form; the four rise and
   *  fade out from B_RISE. */
  public static List<Fig> figuresB(double t) {
    List<Fig> out = new ArrayList<>();
    // ENDER from 20 ticks after the kailan_shadow_return cue at B_SHADOW.
    Form kf = t >= B_SHADOW + 20 ? Form.ENDER : Form.HALF;
    out.add(new Fig(Who.KAI, 0, 0, 0, 0, kf, t < s(3) ? Pose.HOLD : Pose.STAND, 1.0));
    // rise hits 26 at 80 ticks after B_RISE, where the alpha 1 - rise/26 reaches 0; Math.max keeps
    // it at 0 as rise keeps growing.
    double rise = t >= B_RISE ? Math.pow((t - B_RISE) / 80.0, 1.4) * 26 : 0;
    for (int i = 0; i < 4; i++) {
      double[] sp = SPOT[i];
      Pose p = (FOUR[i] == Who.GUI && t >= s(11) && t < s(14))
              ? Pose.REACH
              : (FOUR[i] == Who.DEAN && t >= s(14) ? Pose.HUG : Pose.STAND);
      out.add(new Fig(FOUR[i], sp[0], rise, sp[1], 180, Form.LIGHT, p, Math.max(0, 1.0 - rise / 26)));
    }
    return out;
  }

  /** The egg is visible from EGG until shortly after INTO_WHITE. */
  public static boolean eggShown(double t) {
    // Stops 30 ticks into the 40-tick fade from INTO_WHITE, where white() is 0.75.
    return t >= EGG && t < INTO_WHITE + 30;
  }

  public static Cue lineAt(List<Cue> cues, double t) {
    Cue on = null;
    for (Cue c : cues)
      if (c.line() != null && t >= c.tick() && t < c.tick() + lineLen(c.event()) + 20) on = c;
    return on;
  }

  /** Every distinct event cued across CUES/CUES_A/CUES_B. */
  public static List<String> events() {
    List<String> l = new ArrayList<>();
    for (List<Cue> cs : List.of(CUES, CUES_A, CUES_B))
      for (Cue c : cs)
        if (!l.contains(c.event())) l.add(c.event());
    return l;
  }
}
