package com.obnonex.glimpse;

import com.obnonex.core.GlimpseSounds;

import net.minecraft.class_2246;
import net.minecraft.class_2577;
import net.minecraft.class_2680;
import net.minecraft.class_7923;

/**
 * Which step sound the player's footing makes. Reads the step sound of a
 * covering block at the feet, the floor's step sound and the floor's block id
 * path, and hands them to {@link GlimpseSounds#stepSound}.
 */
public final class StepSounds {

	private StepSounds() {
	}

	public static String of(class_2680 floor, class_2680 feet) {
		String surface = null;
		// The surface sound is read only for that one block or a class_2577 at the feet; otherwise
		// surface stays null.
		if (feet != null
				&& (feet.method_27852(class_2246.field_10477) || feet.method_26204() instanceof class_2577)) {
			surface = feet.method_26231().method_10594().method_14833().toString();
		}
		String ground = floor == null ? null
				: floor.method_26231().method_10594().method_14833().toString();
		// A null floor gives a null ground sound and an empty kind.
		String kind = floor == null ? ""
				: class_7923.field_41175.method_10221(floor.method_26204()).method_12832();
		return GlimpseSounds.stepSound(surface, ground, kind);
	}
}
