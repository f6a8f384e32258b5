package com.obnonex.core;

import java.util.Random;

/**
 * Pure vanish rules, separated from the live client: how long a glimpse
 * lives and what makes it vanish.
 */
public final class GlimpseVanish {
	public static final int LIFE_MIN = 8, LIFE_MAX = 20;
	/** Looking within this many degrees of the figure counts as seen. */
	public static final double AIM_DEG = 12.0;
	/** Angle decrease per tick that counts as turning toward the figure. */
	public static final double TOWARD_DEG_PER_TICK = 3.0;
	/** Ticks of exposure before turning can make the figure vanish. */
	public static final int MIN_EXPOSURE = 3;
	public static final double FAST_TURN_DEG_PER_TICK = 12.0;
	public static final double OUT_OF_VIEW_DEG = 70.0;
	/** Distance under which the figure vanishes. */
	public static final double TOO_CLOSE = 4.0;

	private GlimpseVanish() {}

	public enum Reason { NONE, SCREEN, AIM, TURN_TOWARD, FAST_TURN, TOO_CLOSE, OUT_OF_VIEW, TIMEOUT;
		/** Whether the player actually looked at the figure. */
		public boolean seen() { return this == AIM || this == TURN_TOWARD; }
	}

	/** A lifetime in {@code LIFE_MIN..LIFE_MAX} ticks, never equal to the previous one. */
	public static int lifetime(java.util.Random rnd, int last) {
		int v;
		// LIFE_MIN..LIFE_MAX holds 13 values, so the reroll always ends.
		do { v = LIFE_MIN + rnd.nextInt(LIFE_MAX - LIFE_MIN + 1); } while (v == last);
		return v;
	}

	/**
	 * One frame's verdict. Priority order matters: a screen hides the world
	 * first, then the hard-stare rule, then the turn rules, then distance,
	 * view and timeout.
	 */
	public static Reason check(int age, int life, double angleNow, double anglePrev,
							   double lookDelta, double distance, boolean screenOpen) {
		if (screenOpen) return Reason.SCREEN;
		// Aim is checked before exposure, so a direct look ends the glimpse on the first tick.
		if (angleNow < AIM_DEG) return Reason.AIM;
		boolean exposed = age >= MIN_EXPOSURE;
		// A NaN anglePrev means there is no previous frame. For example, a drop from 40 to 36.5
		// degrees triggers this rule.
		if (exposed && !Double.isNaN(anglePrev) && anglePrev - angleNow >= TOWARD_DEG_PER_TICK)
			return Reason.TURN_TOWARD;
		// Turning fast in any direction counts once the exposure age is reached.
		if (exposed && lookDelta >= FAST_TURN_DEG_PER_TICK) return Reason.FAST_TURN;
		if (distance < TOO_CLOSE) return Reason.TOO_CLOSE;
		if (angleNow > OUT_OF_VIEW_DEG) return Reason.OUT_OF_VIEW;
		if (age >= life) return Reason.TIMEOUT;
		return Reason.NONE;
	}
}
