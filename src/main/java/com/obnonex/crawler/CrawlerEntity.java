package com.obnonex.crawler;

import com.obnonex.PenumbraMain;
import com.obnonex.core.CrawlerAttack;
import com.obnonex.core.CrawlerDifficulty;
import com.obnonex.core.CrawlerGait;
import com.obnonex.core.CrawlerHunt;
import com.obnonex.core.CrawlerRules;
import com.obnonex.core.CrawlerStalk;
import com.obnonex.core.JumpscareSequence;
import com.obnonex.director.BlinkServer;
import com.obnonex.director.GroupServer;
import com.obnonex.director.HorrorFxServer;
import com.obnonex.director.JumpscareServer;
import com.obnonex.lore.LoreServer;
import com.obnonex.lore.ReunionGlow;
import com.obnonex.lore.SceneAudience;
import com.obnonex.world.PenumbraWorldData;

import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.class_1267;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1311;
import net.minecraft.class_1408;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_7923;
import net.minecraft.class_8103;

/**
 * The crawler: a hostile mob bound to one owner. It stalks, chases and strikes
 * that player, then flees and vanishes.
 */
public final class CrawlerEntity extends class_1588 implements ReunionGlow {
	public static final class_2960 ID = class_2960.method_60655("penumbra", "crawler");
	public static class_1299<CrawlerEntity> TYPE;

	// ---- tracked flags (server writes, client reads) ----------------------
	private static final class_2940<Byte> FLAGS = class_2945.method_12791(CrawlerEntity.class,
			class_2943.field_13319);
	/** Hunting: latching onto a wall. */
	public static final int CLIMBING = 1;
	/** Fleeing. */
	public static final int FLEEING = 2;
	/** Computing / watching / staring: body still. */
	public static final int FROZEN = 4;
	/** Moving fast — skittering. */
	public static final int DASHING = 8;
	/** Reunion glow. */
	public static final int GLOWING = 16;
	/** Strike lunge, cleared after {@link #LUNGE_TICKS}. */
	public static final int LUNGING = 32;
	/** Standing still while the player looks at it. */
	public static final int STARED = 64;
	/** Hidden during the stalk: cannot be hurt or collided with. */
	public static final int HIDDEN = 128;

	static final int LUNGE_TICKS = 10;

	private int lungeLeft;

	private final Random rnd = new Random();
	private final CrawlerGait gait = new CrawlerGait(rnd);
	private final CrawlerRules.Inputs in = new CrawlerRules.Inputs();

	/** Hunt tactics: approach, strike, reposition. */
	private final CrawlerHunt brain = new CrawlerHunt();
	private final CrawlerHunt.Inputs bin = new CrawlerHunt.Inputs();
	private CrawlerHunt.State lastState;

	private UUID owner;
	private CrawlerDifficulty difficulty = CrawlerDifficulty.NORMAL;
	private boolean forced;
	private int life;

	private boolean fleeing;
	private int fleeTicks;
	private CrawlerRules.Reason reason = CrawlerRules.Reason.NONE;
	private boolean hurtFlag;
	private boolean struck;
	private int edgeTicks;
	private int visionOffTicks;

	/**
	 * {@link #lastSeen} — last value of {@link #life} at which the player was
	 * seen watching it. Starts far in the past so the first glance always counts.
	 */
	private long lastSeen = -100000L;

	private class_243 fleeTarget;
	private final class_2338.class_2339 probe = new class_2338.class_2339();

	private boolean daylight;
	/** Spawned by the light meter. */
	private boolean byMeter;
	/** In a reunion: held, not hunting. */
	private boolean held;

	/** Consecutive ticks climbing off the ground, for the climb animation. */
	private int climbTicks;
	private float climb;
	private float prevClimb;
	private float freeze;
	private float prevFreeze;
	private float stare;
	private float prevStare;
	private float lunge;
	private float prevLunge;

	/** The stalk machine (null until first needed). */
	private CrawlerStalk stalk;

	public CrawlerEntity(class_1299<? extends CrawlerEntity> type, class_1937 world) {
		super(type, world);
		field_6194 = 0;
		method_5971();
	}

	public static void register() {
		// Repeat calls return early, so the type and its attributes are registered once.
		if (TYPE != null) return;
		TYPE = class_2378.method_10230(class_7923.field_41177, ID, class_1299.class_1300
				.method_5903(CrawlerEntity::new, class_1311.field_6302)
				.method_17687(0.9f, 0.55f)
				.method_5904()
				.method_5901()
				.method_19947()
				.method_27299(6)
				.method_5905("crawler"));
		FabricDefaultAttributeRegistry.register(TYPE, createAttributes());
	}

	public static class_5132.class_5133 createAttributes() {
		return class_1588.method_26918()
				.method_26868(class_5134.field_23716, 24.0)
				.method_26868(class_5134.field_23719, 0.28)
				.method_26868(class_5134.field_23717, 48.0)
				.method_26868(class_5134.field_23724, 2.0)
				.method_26868(class_5134.field_23718, 0.6)
				.method_26868(class_5134.field_47761, 1.0);
	}

	void setup(UUID owner, CrawlerDifficulty difficulty, boolean forced, boolean byMeter) {
		setup(owner, difficulty, forced, byMeter, false);
	}

	void setup(UUID owner, CrawlerDifficulty difficulty, boolean forced, boolean byMeter, boolean daylight) {
		this.owner = owner;
		this.difficulty = difficulty;
		this.forced = forced;
		this.byMeter = byMeter;
		this.daylight = daylight;
	}

	/** True when set up to hunt in daylight. */
	public boolean daylight() {
		return daylight;
	}

	public CrawlerDifficulty difficulty() {
		return difficulty;
	}

	public UUID owner() {
		return owner;
	}

	@Override
	protected void method_5693(class_2945.class_9222 builder) {
		super.method_5693(builder);
		builder.method_56912(FLAGS, (byte) 0);
	}

	public boolean crawlerFlag(int mask) {
		return (field_6011.method_12789(FLAGS) & mask) != 0;
	}

	public void clientFlag(int mask, boolean value) {
		// Acts only where field_9236 is true, the side that runs the animation blends; elsewhere
		// it does nothing.
		if (method_37908().field_9236) setCrawlerFlag(mask, value);
	}

	private void setCrawlerFlag(int mask, boolean value) {
		byte cur = field_6011.method_12789(FLAGS);
		// Bit 7 is HIDDEN (128), so the stored byte goes negative when it is set. Masking still
		// works: the byte widens to an int with bit 7 kept, and the cast back keeps the low eight
		// bits.
		byte next = (byte) (value ? (cur | mask) : (cur & ~mask));
		// Writes only on an actual change, so repeated sets of the same value leave the tracked
		// data alone.
		if (next != cur) field_6011.method_12778(FLAGS, next);
	}

	@Override
	public void setReunionGlow(boolean value) {
		setCrawlerFlag(GLOWING, value);
	}

	@Override
	public boolean reunionGlow() {
		return crawlerFlag(GLOWING);
	}

	@Override
	public void setInReunion(boolean value) {
		held = value;
		if (value) {
			setCrawlerFlag(FROZEN, true);
			setCrawlerFlag(DASHING, false);
			method_5942().method_6340();
		}
	}

	/** In a reunion: held, never hunting. */
	public boolean held() {
		return held;
	}

	/** Neither fleeing, held nor removed. */
	public boolean hunting() {
		return !fleeing && !held && !method_31481();
	}

	public double lifeSeconds() {
		// 20 ticks per second: life 100 gives 5.0.
		return life / 20.0;
	}

	protected class_1408 method_5965(class_1937 world) {
		return new CrawlerNavigation(this, world);
	}

	// climbing comes from the tracked CLIMBING flag
	public boolean method_6101() {
		return crawlerFlag(CLIMBING);
	}

	@Override
	public void method_5773() {
		super.method_5773();
		if (!method_37908().field_9236) {
			setCrawlerFlag(CLIMBING, field_5976);
			// Clears LUNGING on the exact tick the count hits zero, 10 server ticks after a
			// strike. At zero the counter is left alone.
			if (lungeLeft > 0 && --lungeLeft == 0) setCrawlerFlag(LUNGING, false);
			return;
		}
		// Client: advance the animation blends
		prevClimb = climb;
		// CLIMBING must hold while off the ground for 4 ticks in a row before the blend aims at 1.
		climbTicks = crawlerFlag(CLIMBING) && !method_24828() ? climbTicks + 1 : 0;
		float climbGoal = climbTicks >= 4 ? 1.0f : 0.0f;
		// Each tick moves at most 0.25 either way, so a full blend takes 4 ticks.
		climb += Math.max(-0.25f, Math.min(0.25f, climbGoal - climb));
		prevFreeze = freeze;
		float freezeGoal = crawlerFlag(FROZEN) ? 1.0f : 0.0f;
		// Rises up to 0.5 per tick (2 ticks to full) and falls 0.25 per tick (4 ticks).
		freeze += Math.max(-0.25f, Math.min(0.5f, freezeGoal - freeze));
		prevStare = stare;
		// Reaches 1 within 2 ticks; decays from 1 to 0 in 13 ticks (1 / 0.08 = 12.5).
		stare = crawlerFlag(STARED) ? Math.min(1.0f, stare + 0.6f) : Math.max(0.0f, stare - 0.08f);
		prevLunge = lunge;
		// Reaches 1 in 2 ticks and decays from 1 in 7 ticks (1 / 0.15 ≈ 6.7).
		lunge = crawlerFlag(LUNGING) ? Math.min(1.0f, lunge + 0.5f) : Math.max(0.0f, lunge - 0.15f);
	}

	public float stareAnim(float tickDelta) {
		return prevStare + (stare - prevStare) * tickDelta;
	}

	public float lungeAnim(float tickDelta) {
		return prevLunge + (lunge - prevLunge) * tickDelta;
	}

	/** 0..1 smoothed wall-climb blend. */
	public float climbAnim(float tickDelta) {
		float t = prevClimb + (climb - prevClimb) * tickDelta;
		// Smoothstep eases both ends: t = 0.25 gives about 0.156, t = 0.5 stays 0.5.
		return t * t * (3.0f - 2.0f * t);
	}

	public float freezeAnim(float tickDelta) {
		return prevFreeze + (freeze - prevFreeze) * tickDelta;
	}

	/** Only the owner or a scene audience member can see it. */
	@Override
	public boolean method_5680(class_3222 spectator) {
		// With no owner, only scene audience members see it.
		return (owner != null && owner.equals(spectator.method_5667())) || SceneAudience.sees(this, spectator);
	}

	public boolean method_7076(class_1657 player) {
		return owner != null && owner.equals(player.method_5667());
	}

	/** Only the owner can be targeted. */
	@Override
	public boolean method_18395(class_1309 target) {
		// Non-owners fail before the superclass check runs.
		return owner != null && owner.equals(target.method_5667()) && super.method_18395(target);
	}

	/** Server AI tick: checks the owner, decides whether to give up, then hunts or flees. */
	@Override
	protected void method_5958() {
		super.method_5958();
		// Nothing below runs unless the world is a class_3218.
		if (!(method_37908() instanceof class_3218 w)) return;
		// life counts only server AI ticks, including held ones.
		life++;
		if (held) {
			// Held: may fall, nothing else.
			method_18800(0.0, Math.min(0.0, method_18798().field_1351), 0.0);
			return;
		}
		class_3222 p = owner == null ? null : w.method_8503().method_3760().method_14602(owner);
		boolean valid = p != null && p.method_5805() && p.method_37908() == w && !p.method_7337() && !p.method_7325()
				&& w.method_8407() != class_1267.field_5801 && method_5858(p) < 64 * 64;
		boolean vision = valid && (CrawlerServer.hasCause(p)
				|| (byMeter && CrawlerRules.meterVision(daylight, w.method_22339(class_2338.method_49638(p.method_33571())))));
		// Counts consecutive ticks without vision. 40 ticks becomes visionOffFor = 2.0 s.
		visionOffTicks = vision ? 0 : visionOffTicks + 1;
		in.age = life / 20.0;
		in.forced = forced;
		in.ownerValid = valid;
		in.ownerVision = vision;
		in.visionOffFor = visionOffTicks / 20.0;
		in.ownLight = w.method_22339(method_24515());
		// A null or invalid owner reads as light 0 here.
		in.playerLight = valid ? w.method_22339(class_2338.method_49638(p.method_33571())) : 0;
		// The light-edge test uses the player's feet block, while playerLight uses the eye block.
		boolean edge = valid && CrawlerRules.blockedByLight(difficulty, w.method_22339(p.method_24515()), daylight);
		edgeTicks = edge ? edgeTicks + 1 : 0;
		in.blockedByLight = edge;
		in.edgeFor = edgeTicks / 20.0;
		in.hurt = hurtFlag;
		in.struck = struck;
		in.daylight = daylight;
		// Give-up is not re-evaluated once fleeing has started.
		CrawlerRules.Reason leave = fleeing ? CrawlerRules.Reason.NONE : CrawlerRules.giveUp(difficulty, in);
		// Creating the machine here means it exists from the first unheld server AI tick.
		CrawlerStalk sc = stalkMachine();
		// While stalking, rushing or chasing, the stalk decides which give-up reasons apply.
		leave = CrawlerRules.duringStalk(leave, sc.stalkingPhase() || sc.phase() == CrawlerStalk.Phase.RUSH,
				sc.phase() == CrawlerStalk.Phase.CHASE);
		if (fleeing) {
			flee(w, p);
			return;
		}
		if (leave != CrawlerRules.Reason.NONE) {
			sc.finished(leave.name().toLowerCase(Locale.ROOT));
			// A failed stalk must not leave the body in the world invisible.
			setCrawlerFlag(HIDDEN, false);
			// The brain gets the reason first so the state it logs reflects the give-up.
			bin.giveUp = leave;
			brain.step(bin);
			logState(p);
			startFleeing(leave, p);
			// Fleeing on the same tick makes fleeTicks 1, so the flee path is issued right away.
			flee(w, p);
			return;
		}
		hunt(w, p);
	}

	/** Inputs handed to the stalk machine each tick. */
	private final CrawlerStalk.Inputs sin = new CrawlerStalk.Inputs();
	/** Whether a stalk was asked for. */
	private boolean stalkAsked;
	/** Set once the rush has begun, so its opening effects play only once. */
	private boolean rushStarted;
	/** Angle within which the player counts as looking at it (deg). */
	static final double LOOK_ANGLE = 18.0;
	/** Angle within which it counts as on the player's screen (deg). */
	static final double SCREEN_ANGLE = 50.0;
	/** Navigation speed during the rush. */
	static final double RUSH_SPEED = 2.3;
	/** Work deferred until the screen has gone dark, run after {@link #coverTicks}. */
	private Runnable covered;
	private int coverTicks;

	/** Asks for (or cancels) a stalk. */
	public void stalk(int ticks) {
		// Only the sign of ticks matters. Before the machine exists, the request is passed to its
		// constructor.
		stalkAsked = ticks > 0;
		if (stalk != null) stalk.setStalking(stalkAsked);
	}

	/** Forces a blackout and hides the body. */
	public void forceBlackout(double dist) {
		stalkMachine().forceBlackout(dist);
		setCrawlerFlag(HIDDEN, true);
		standStill(false);
	}

	public boolean stalking() {
		return stalk != null && stalk.stalkingPhase();
	}

	/** The stalk machine, or null before it was first needed. */
	public CrawlerStalk stalkCycle() {
		return stalk;
	}

	/** Creates the stalk machine on first use. */
	private CrawlerStalk stalkMachine() {
		if (stalk == null) {
			// Profile and shy are read once, when the machine is created.
			stalk = new CrawlerStalk(rnd, PenumbraWorldData.profile(), stalkAsked,
					PenumbraWorldData.shy());
		}
		return stalk;
	}

	/** True while hidden. */
	public boolean hidden() {
		return crawlerFlag(HIDDEN);
	}

	/**
	 * Runs {@code r} behind a brief dark blink when the body is on screen and the
	 * blink could be sent; otherwise runs it at once.
	 */
	private boolean inDark(class_3222 p, boolean onScreen, Runnable r) {
		// Defers only when the body is on screen and the blink was sent. Returns true when
		// deferred, false when r has already run.
		if (onScreen && HorrorFxServer.send(p, "blink_dark", 1f)) {
			standStill(false);
			covered = r;
			// With 2, the first later hunt call brings this to 1 and returns; the second brings it
			// to 0 and runs the work. Until then the stalk machine is not stepped.
			coverTicks = 2;
			return true;
		}
		r.run();
		return false;
	}

	/** One stalk step: feeds the stalk machine and carries out its command. */
	private void hunt(
			class_3218 w,
			class_3222 p
	) {
		// deferred work runs once the cover ticks are up
		if (covered != null) {
			// This tick only runs the deferred work. Stalk stepping resumes on the next tick.
			if (--coverTicks > 0) return;
			Runnable r = covered;
			covered = null;
			r.run();
			return;
		}
		CrawlerStalk st = stalkMachine();
		double dist = Math.sqrt(method_5858(p));
		class_243 eye = p.method_33571();
		class_243 look = p.method_5828(1.0f);
		// Aims at a point 0.3 above the feet rather than at the feet.
		class_243 to = method_19538().method_1031(0, 0.3, 0).method_1020(eye);
		// The clamp keeps acos from returning NaN when rounding pushes the dot product just past
		// ±1. A dot product of 0.95 gives about 18.2°, just outside LOOK_ANGLE.
		double angle = Math.toDegrees(
				Math.acos(Math.max(-1.0, Math.min(1.0, look.method_1026(to.method_1029())))));
		boolean los = CrawlerServer.lineOfSight(w, p, method_19538());
		// A hidden body never counts as looked at, but can still count as on screen.
		sin.looking = !hidden() && angle <= LOOK_ANGLE && los;
		sin.onScreen = angle <= SCREEN_ANGLE && los;
		// Never lit in daylight.
		sin.lit = !daylight && in.ownLight >= difficulty.avoidLight;
		sin.distance = dist;
		sin.lights = CrawlerServer.inTorchLight(w, p);
		sin.blinked = BlinkServer.blinkUsable(p, 3);
		CrawlerStalk.Cmd cmd = st.step(sin);
		// Drained after each step that can queue a beat, so each beat is sent once.
		String beat = st.drainBeat();
		if (beat != null) CrawlerServer.beat(p, beat);
		method_5988().method_6226(p, 30.0f, 30.0f);
		switch (cmd) {
			case WATCH, WAIT_HIDDEN -> standStill(sin.looking);
			case SEEN -> {
				standStill(true);
				CrawlerServer.onSeen(this, p);
				HorrorFxServer.sendTension(p, st.shy() ? 0.6f : 0.8f);
			}
			case INTO_VIEW -> {
				boolean ok = CrawlerServer.intoView(this, p);
				st.intoViewDone(ok);
				String b = st.drainBeat();
				if (b != null) CrawlerServer.beat(p, b);
				standStill(false);
			}
			case HIDE -> {
				standStill(false);
				setCrawlerFlag(HIDDEN, true);
				CrawlerServer.crack(this, p, 0.45f, 0.75f);
			}
			case REAPPEAR_CLOSER -> {
				boolean ok = CrawlerServer.reappearCloser(this, p, st.nextDistance());
				if (ok) setCrawlerFlag(HIDDEN, false);
				// The distance is taken after the move, from the new position.
				st.reappeared(ok, Math.sqrt(method_5858(p)));
				String b = st.drainBeat();
				if (b != null) CrawlerServer.beat(p, b);
				standStill(false);
			}
			case BLACKOUT -> {
				standStill(false);
				HorrorFxServer.sendBlackout(p, CrawlerStalk.BLACKOUT_INTENSITY);
			}
			case DARK_REVEAL -> {
				boolean ok = CrawlerServer.darkReveal(this, p, st.nextDistance());
				if (ok) setCrawlerFlag(HIDDEN, false);
				st.reappeared(ok, Math.sqrt(method_5858(p)));
				String b = st.drainBeat();
				if (b != null) CrawlerServer.beat(p, b);
				standStill(false);
			}
			case TELEPORT_BEHIND -> {
				if (sin.lights) HorrorFxServer.sendBlackout(p, 0.3f);
				// the teleport happens behind a dark blink when it is on screen
				inDark(p, sin.onScreen && !hidden(), () -> {
					setCrawlerFlag(HIDDEN, false);
					setCrawlerFlag(FROZEN, false);
					setCrawlerFlag(STARED, false);
					if (!CrawlerServer.behind(this, p)) {
						CrawlerServer.beat(p, "sem lugar atrás: persegue de onde está");
					}
					// Restarts the 200-tick window before the chase checks for a stare again.
					lastSeen = life;
					HorrorFxServer.sendTension(p, 1.0f);
				});
			}
			case CHASE -> chase(w, p, dist);
			case RUSH -> {
				setCrawlerFlag(HIDDEN, false);
				setCrawlerFlag(FROZEN, false);
				setCrawlerFlag(STARED, false);
				setCrawlerFlag(DASHING, true);
				// Never cleared in this class, so the opening effects play once per crawler.
				if (!rushStarted) {
					rushStarted = true;
					if (sin.lights) {
						HorrorFxServer.send(p, "lights_wave", 0.7f);
					}
					HorrorFxServer.sendTension(p, 1.0f);
				}
				// re-path every 5 ticks or when idle
				if (method_5942().method_6357() || (field_6012 % 5 == 0)) {
					method_5942().method_6335(p, RUSH_SPEED);
				}
				method_5942().method_6344(RUSH_SPEED);
			}
			case VANISH -> {
				// a rush that ends close enough fires the jumpscare
				if (st.outcome() == CrawlerStalk.Outcome.RUSH && dist <= 3.5) {
					CrawlerServer.crack(this, p, 1.0f, 0.55f);
					JumpscareServer.fire(p,
							JumpscareSequence.Face.GUI, "a corrida do Tadeu chegou");
				}
				// Set before vanishing so onGone reports STALK_END rather than OLD.
				reason = CrawlerRules.Reason.STALK_END;
				// when on screen and not too close, vanish behind a dark blink
				boolean far = dist > 3.5;
				inDark(p, sin.onScreen && !hidden() && far, this::vanish);
			}
			default -> {}
		}
	}

	/** Body still; `looking` sets STARED. */
	private void standStill(boolean looking) {
		method_5942().method_6340();
		// Keeps only downward velocity, so standing still never cancels a fall.
		method_18800(0.0, Math.min(0.0, method_18798().field_1351), 0.0);
		setCrawlerFlag(FROZEN, true);
		setCrawlerFlag(DASHING, false);
		setCrawlerFlag(STARED, looking);
	}

	private void chase(class_3218 w, class_3222 p, double dist) {
		gait.tick(dist);

		// Every 5 ticks, once 200 ticks have passed since it was last seen,
		// check whether the player is looking at it.
		boolean staredNow = false;
		if (field_6012 % 5 == 0 && life - lastSeen >= 200.0) {
			class_243 eye = p.method_33571();
			class_243 look = p.method_5828(1.0f);
			class_243 to = method_19538().method_1031(0, 0.3, 0).method_1020(eye);
			double angle = Math.toDegrees(Math.acos(
					Math.max(-1.0, Math.min(1.0, look.method_1026(to.method_1029())))));
			if (CrawlerRules.seen(angle, to.method_1033(), p.method_6057(this))) {
				lastSeen = life;
				gait.stared();
				staredNow = true;
			}
		}
		double speed = gait.speed() * CrawlerRules.lightSpeed(difficulty, in.ownLight, daylight)
				* PenumbraWorldData.profile().chaseSpeed;

		// reach: horizontal and vertical separation plus line of sight
		double dx = p.method_23317() - method_23317();
		double dz = p.method_23321() - method_23321();
		bin.distance = dist;
		bin.speed = speed;
		// While stopped, the stare also holds for 30 ticks after the last sighting.
		bin.stared = staredNow || (speed <= 0.0 && life - lastSeen < 30);
		bin.blockedByLight = in.blockedByLight;
		bin.hasPath = method_5942().method_6345() != null;
		bin.giveUp = CrawlerRules.Reason.NONE;
		// Horizontal reach is at most 1.4: one block off on both x and z gives 1.414, which is out
		// of reach.
		bin.inReach = Math.sqrt(dx * dx + dz * dz) <= 1.4
				&& Math.abs(p.method_23318() - method_23318()) < 1.6
				&& method_6057(p);
		CrawlerHunt.State st = brain.step(bin);
		logState(p);

		// The body reads as frozen whenever the light-scaled speed drops to zero.
		setCrawlerFlag(FROZEN, speed <= 0.0);
		setCrawlerFlag(STARED, bin.stared && speed <= 0.0);
		setCrawlerFlag(DASHING, gait.phase() == CrawlerGait.Phase.DASH);

		switch (st) {
			case STRIKE -> strike(w, p);
			case REPOSITION -> {
				// A failed reposition is reported back so the brain can pick another state.
				if (!CrawlerServer.reposition(this, p)) brain.repositionFailed();
			}
			default -> {
				if (speed <= 0.0) {
					method_5942().method_6340();
					method_18800(0.0, Math.min(0.0, method_18798().field_1351), 0.0);
				} else {
					// re-path every 10 ticks or when idle
					if (method_5942().method_6357() || (field_6012 % 10 == 0)) {
						method_5942().method_6335(p, speed);
					}
					method_5942().method_6344(speed);
				}
			}
		}
	}

	/** Logs hunt state changes when monster debug is on. */
	private void logState(class_3222 p) {
		if (brain.state() == lastState) return;
		lastState = brain.state();
		if (PenumbraMain.config().monsterDebug) {
			PenumbraMain.LOG.info("Penumbra crawler: {} | {}", brain.describe(), describe(p));
		}
	}

	/** Lands a hit: damage and effects from the attack plan, then the jumpscare. */
	private void strike(class_3218 w, class_3222 p) {
		setCrawlerFlag(LUNGING, true);
		lungeLeft = LUNGE_TICKS;
		CrawlerAttack.Plan plan = CrawlerAttack.plan(difficulty, p.method_6032(),
				GroupServer.prefs(p).crawlerLethal(),
				(w.method_8407() == class_1267.field_5807 ? 1.5f : 1.0f)
						* (float) PenumbraWorldData.profile().crawlerDamage);
		p.field_6008 = 0; // reset the hurt cooldown so the hit always lands
		if (plan.damage() > 0.0f) p.method_5643(method_48923().method_48812(this), plan.damage());
		if (plan.removeNightVision()) p.method_6016(class_1294.field_5925);
		if (plan.blindTicks() > 0) p.method_37222(new class_1293(
				class_1294.field_5919, plan.blindTicks(), 0), this);
		if (plan.darknessTicks() > 0) p.method_37222(new class_1293(
				class_1294.field_38092, plan.darknessTicks(), 0), this);
		if (plan.slownessTicks() > 0) p.method_37222(new class_1293(
				class_1294.field_5909, plan.slownessTicks(), 1), this);
		CrawlerServer.onStrike(this, p, plan);
		// When the lore handles the strike, the jumpscare is skipped and struck stays false.
		if (LoreServer.afterStrike(p, this)) return;
		CrawlerServer.jumpscare(p);
		// Fed to the give-up rules as in.struck on the next AI tick.
		struck = true;
	}

	private void startFleeing(CrawlerRules.Reason why, class_3222 p) {
		fleeing = true;
		reason = why;
		fleeTicks = 0;
		setCrawlerFlag(FLEEING, true);
		setCrawlerFlag(FROZEN, false);

		// away from the player, toward the darkest of a few sampled spots
		class_243 away = p == null
				? new class_243(rnd.nextDouble() - 0.5, 0, rnd.nextDouble() - 0.5)
				: method_19538().method_1020(p.method_19538()).method_18805(1, 0, 1);
		// Within 0.01 blocks horizontally, there is no usable direction, so +X is used instead of
		// normalizing a zero vector.
		if (away.method_1027() < 1.0E-4) away = new class_243(1, 0, 0);
		away = away.method_1029();
		class_243 best = null;
		int bestLight = 99;
		for (int i = 0; i < 12; i++) {
			// Samples 12 spots within about ±0.8 rad (≈46°) of straight away, 10 to 16 blocks out.
			// Ties keep the earliest sample.
			double a = (rnd.nextDouble() - 0.5) * 1.6;
			double c = Math.cos(a);
			double s = Math.sin(a);
			class_243 dir = new class_243(away.field_1352 * c - away.field_1350 * s, 0,
					away.field_1352 * s + away.field_1350 * c);
			class_243 t = method_19538().method_1019(dir.method_1021(10.0 + rnd.nextDouble() * 6.0));
			// Light is read at the crawler's own Y, not the target's.
			int light = method_37908().method_22339(probe.method_10102(t.field_1352, method_23318(), t.field_1350));
			if (best == null || light < bestLight) {
				best = t;
				bestLight = light;
			}
		}
		fleeTarget = best;
	}

	private void flee(class_3218 w, class_3222 p) {
		fleeTicks++;
		setCrawlerFlag(DASHING, true);
		// re-issue the path when idle and once a second
		if (fleeTarget != null && (method_5942().method_6357() || fleeTicks % 20 == 1)) {
			method_5942().method_6337(fleeTarget.field_1352, fleeTarget.field_1351, fleeTarget.field_1350, 1.9);
		}
		// gone once the owner is invalid, or it is far enough and out of the
		// player's sight, or it has fled long enough
		boolean unseen = p == null || !in.ownerValid
				|| (Math.sqrt(method_5858(p)) >= CrawlerRules.FLEE_GONE_DIST && !p.method_6057(this));
		// 120 ticks caps the flight at 6 s.
		if (unseen || fleeTicks >= 120.0) vanish();
	}

	void vanish() {
		// Returns early if already removed, so onGone fires at most once.
		if (method_31481()) return;
		// A missing reason is reported as OLD.
		CrawlerServer.onGone(this, reason == CrawlerRules.Reason.NONE
				? CrawlerRules.Reason.OLD : reason);
		method_31472();
	}

	/** What the debug command reports. */
	public String describe() {
		return describe(null);
	}

	public String describe(class_3222 p) {
		// Shows none, done, or progress as "index/length", flagged when the path ends short.
		String path = method_5942().method_6345() == null
				? "none"
				: method_5942().method_6345().method_46() ? "done"
				: method_5942().method_6345().method_39() + "/" + method_5942().method_6345().method_38()
				+ (method_5942().method_6345().method_21655() ? "" : " (ends short)");
		return String.format(Locale.ROOT,
				"pos %d %d %d%s | %s | %s | path=%s | light=%d (avoids >=%d)"
						+ " player light=%d | gait=%s | age=%.0fs%s%s%s",
				method_31477(), method_31478(), method_31479(),
				p == null ? "" : String.format(Locale.ROOT,
						" | %.1f blocks", Math.sqrt(method_5858(p))),
				fleeing ? "fleeing(" + reason.name().toLowerCase(Locale.ROOT) + ")" : "hunting",
				(stalk == null ? "" : stalk.describe() + " | ") + brain.describe(),
				path, in.ownLight, difficulty.avoidLight, in.playerLight,
				gait.phase().name().toLowerCase(Locale.ROOT), life / 20.0,
				forced ? " forced" : "",
				in.blockedByLight ? String.format(Locale.ROOT, " edge=%.0fs", in.edgeFor) : "",
				method_24828() ? "" : (method_6101() ? " climbing" : " airborne"));
	}

	public CrawlerHunt brain() {
		return brain;
	}

	public boolean forcedHunt() {
		return forced;
	}

	/**
	 * Ignores the two tagged damage types and suffocation; while held or hidden
	 * it takes no damage, and an attacker other than the owner cannot hurt it.
	 */
	@Override
	public boolean method_5643(class_1282 source, float amount) {
		// These damage types and "inWall" are rejected before any other check.
		if (source.method_48789(class_8103.field_42250) || source.method_48789(class_8103.field_42251)
				|| source.method_5525().equals("inWall")) {
			return false;
		}
		if (held || hidden()) return false;
		// Any source with an attacker other than the owner is refused, and all attacker damage is
		// refused when owner is null. Sources without an attacker pass.
		if (source.method_5529() != null
				&& (owner == null || !owner.equals(source.method_5529().method_5667()))) return false;
		boolean hit = super.method_5643(source, amount);
		// Only damage from an attacker, which can only be the owner, marks it hurt for the give-up
		// rules.
		if (hit && source.method_5529() != null) {
			hurtFlag = true;
		}
		return hit;
	}

	@Override
	public boolean method_5863() {
		// A hidden body reports false here as well.
		return !hidden() && super.method_5863();
	}

	public boolean method_5747(float fallDistance, float damageMultiplier, class_1282 damageSource) {
		return false;
	}

	protected void method_16077(class_1282 damageSource, boolean causedByPlayer) {
	}

	public boolean method_5974(double distanceSquared) {
		return false;
	}

	protected class_3414 method_5994() {
		return null;
	}

	protected class_3414 method_6011(class_1282 source) {
		return null;
	}

	protected class_3414 method_6002() {
		return null;
	}

	// silent steps
	protected void method_5712(class_2338 pos, class_2680 state) {
	}

}
