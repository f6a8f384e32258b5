package com.obnonex.lore;

import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1937;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

/**
 * Dean: a ghostly figure that follows his owner, and can stop to watch or kneel. He appears, and when
 * told to leave he fades out and is removed.
 */
public final class DeanEntity extends LoreSpirit {

	/**
	 * What Dean is doing. Only {@link #KNEEL} is synced to clients; any act other than {@link #STALK}
	 * stops his walking.
	 */
	public enum Act { STALK, WATCH, KNEEL }

	private static final class_2940<Boolean> KNEELING =
			class_2945.method_12791(DeanEntity.class, class_2943.field_13323);

	/**
	 * Age he started leaving at, or {@code -1} while he is here. Synced, so the client can tell how far
	 * along the departure is.
	 */
	private static final class_2940<Integer> LEAVE_AGE =
			class_2945.method_12791(DeanEntity.class, class_2943.field_13327);

	/** Ticks he takes to appear. */
	public static final int EMERGE_TICKS = 14;

	/** Ticks he takes to fade out before going. */
	public static final int LEAVE_TICKS = 9;

	/** Ticks a rise or a kneel takes. */
	public static final float KNEEL_TICKS = 12f;
	// Client-side state of the kneel blend: where it started, when, and towards which pose.
	private float kneelFrom, kneelSince = -100f;
	private boolean kneelWas;

	/** Navigation speed when following his owner. */
	public static final double STALK_SPEED = 1.2;

	private Act act = Act.STALK;

	public DeanEntity(class_1299<? extends DeanEntity> type, class_1937 level) {
		super(type, level);
	}

	public static class_5132.class_5133 createAttributes() {
		return class_1308.method_26828()
				.method_26868(class_5134.field_23716, 20.0)
				.method_26868(class_5134.field_23719, 0.26)
				.method_26868(class_5134.field_23717, 64.0)
				.method_26868(class_5134.field_47761, 0.6);
	}

	@Override
	protected void method_5693(class_2945.class_9222 builder) {
		super.method_5693(builder);
		builder.method_56912(KNEELING, false);
		builder.method_56912(LEAVE_AGE, -1);
	}

	public boolean leaving() {
		return this.field_6011.method_12789(LEAVE_AGE) >= 0;
	}

	/** 0 while here, rising to 1 over {@link #LEAVE_TICKS}. */
	public float leaveProgress(float partialTick) {
		int age = this.field_6011.method_12789(LEAVE_AGE);
		if (age < 0) return 0f;
		// Nine ticks long: 4.5 ticks after leaving gives 0.5.
		return Math.min(1f, Math.max(0f, (this.field_6012 + partialTick - age) / (float) LEAVE_TICKS));
	}

	/** 0 to 1 while he appears, worked out from his age alone. */
	public float emergeProgress(float partialTick) {
		// Age 7 gives 0.5, and it holds at 1 from age 14 on.
		return Math.min(1f, (this.field_6012 + partialTick) / (float) EMERGE_TICKS);
	}

	/**
	 * Starts the departure. Idempotent. Stops his navigation and motion and records the age he left at.
	 */
	void leave() {
		if (leaving()) return;
		this.method_5942().method_6340();
		this.method_18799(class_243.field_1353);
		this.field_6011.method_12778(LEAVE_AGE, this.field_6012);
	}

	/** 0 for standing, 1 for kneeling, rising and falling over {@link #KNEEL_TICKS}. */
	public float kneelAmount(float partialTick) {
		boolean kneeling = kneeling();
		float now = this.field_6012 + partialTick;

		if (kneeling != kneelWas) {
			// Restarts from the current level, so reversing mid-blend carries on from the present
			// pose. Halfway down and told to rise, he goes from 0.5 back to 0.
			kneelFrom = kneelLevel(now);
			kneelSince = now;
			kneelWas = kneeling;
		}

		return kneelLevel(now);
	}

	private float kneelLevel(float now) {
		float t = Math.min(1f, Math.max(0f, (now - kneelSince) / KNEEL_TICKS));
		t = t * t * (3f - 2f * t);
		float target = kneelWas ? 1f : 0f;

		return kneelFrom + (target - kneelFrom) * t;
	}

	public boolean kneeling() {
		return this.field_6011.method_12789(KNEELING);
	}

	public Act act() {
		return act;
	}

	void act(Act next) {
		this.act = next;

		// Only a change of the kneel is synced; any act other than stalking stops his walking.
		if (this.kneeling() != (next == Act.KNEEL)) {
			this.field_6011.method_12778(KNEELING, next == Act.KNEEL);
		}
		if (next != Act.STALK) this.method_5942().method_6340();
	}

	// He never jumps.
	public void method_6043() {
	}

	@Override
	protected void method_5958() {
		super.method_5958();
		if (!(this.method_37908() instanceof class_3218 level)) return;
		// The cutscene drives him explicitly and must not have his navigation fighting it.
		if (inReunion) return;

		// A leaving Dean only waits out his timer.
		if (leaving()) {
			this.method_5942().method_6340();
			// Removed once LEAVE_TICKS have passed since the recorded age.
			if (this.field_6012 - this.field_6011.method_12789(LEAVE_AGE) >= LEAVE_TICKS) this.method_31472();
			return;
		}

		class_3222 owner = ownerPlayer();
		if (owner == null || owner.method_37908() != level) {
			// Without his owner in this world he stands idle, and is removed only after age 200.
			if (this.field_6012 > 200) this.method_31472();
			return;
		}

		if (act != Act.KNEEL) {
			// A kneeling Dean stops turning his head to track his owner.
			this.method_5988().method_6226(owner, 10.0F, 10.0F);
		}

		// Once he has appeared, re-path to the owner whenever idle and every ten ticks.
		if (act == Act.STALK
				&& this.field_6012 >= EMERGE_TICKS
				&& (this.method_5942().method_6357() || this.field_6012 % 10 == 0)) {
			this.method_5942().method_6335(owner, STALK_SPEED);
		}

		// Wisps around him, shown only to his owner.
		if (this.field_6012 % 6 == 0) {
			// Sent to the owner alone, one particle every 6 ticks, with a one-in-three chance of
			// the first particle type.
			level.method_14166(owner, this.field_5974.method_43048(3) == 0 ? class_2398.field_11251 : class_2398.field_27783,
					true, this.method_23317() + (this.field_5974.method_43058() - 0.5) * 0.5,
					this.method_23318() + 0.4 + this.field_5974.method_43058() * 1.2,
					this.method_23321() + (this.field_5974.method_43058() - 0.5) * 0.5,
					1, 0.0, 0.02, 0.0, 0.005);
		}
	}

	// Not collidable.
	public boolean method_30948() {
		return false;
	}
}
