package com.obnonex.core.lore;

/**
 * Global greyscale for the timeline freeze.
 *
 * {@link #set} drives the grey level; once the world pass has applied the
 * grade to the frame, {@link #saturation} leaves colours as they are, so
 * nothing is greyed twice.
 */
public final class FreezeLook
{
	private static volatile float grey;

	/** Set once the world pass has applied the grade; cleared when the grey drops to zero. */
	private static volatile boolean worldPass;

	private FreezeLook() { }

	/** Sets the grey level, clamped to 0..1. */
	public static void set(final double g)
	{
		// A NaN g is not clamped: Math.max and Math.min both return NaN, and NaN <= 0 is false, so
		// worldPass stays as it was.
		grey = (float) Math.max(0.0, Math.min(1.0, g));
		if (grey <= 0.0F) worldPass = false; //grey is gone: the next ramp grades again
	}

	public static float grey() { return grey; }

	/** Marks whether the world pass has applied the grade. */
	public static void worldPass(final boolean done) { worldPass = done; }

	/** Whether the world grade was already applied (colours must then not be greyed again). */
	public static boolean worldPassDone() { return worldPass; }

	/** Saturation multiplier for grey level g: down to 8% at full grey, never to none. */
	public static float keep(final float g)
	{
		// Examples: g=1 keeps 0.08 of the saturation and g=0.5 keeps 0.54. g is clamped first, so
		// the result always lies between 0.08 and 1.
		return 1.0F - 0.92F * Math.max(0.0F, Math.min(1.0F, g));
	}

	/** Saturation of a colour with the given base saturation at the current grade,
	 * unchanged once the world pass has applied it. */
	public static float saturation(final float sat)
	{
		// Once worldPass is set, the current grey has no effect here until set() drops it to zero.
		return worldPass ? sat : sat * keep(grey);
	}
}
