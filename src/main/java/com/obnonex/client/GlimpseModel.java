package com.obnonex.client;

import com.obnonex.core.GlimpsePose;
import com.obnonex.glimpse.GlimpseEntity;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_5601;
import net.minecraft.class_5603;
import net.minecraft.class_5605;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_5610;
import net.minecraft.class_583;
import net.minecraft.class_630;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * procedural humanoid. every joint is a pivot in a part tree and a pose is
 * just rotations, so fingers curl, knees bend and the head can turn all the
 * way around. pose() states every rotation declaratively. on top of that the
 * motion is non looping: fingers twitch, weight shifts, the neck takes slow
 * searching turns and occasionally jerks to a stop. all deterministic from the
 * entity seed.
 */
final class GlimpseModel extends class_583<GlimpseEntity> {
	static final class_5601 LAYER = new class_5601(class_2960.method_60655("penumbra", "glimpse"), "main");
	/**
	 * index 0 is right throughout. the mirror factor is -1 for it here and in fingers, plant and
	 * crevice.
	 */
	static final String[] SIDES = { "right", "left" };

	private final class_630 root;
	private final Map<String, class_630> parts = new HashMap<>();

	GlimpseModel(class_630 root) {
		super(class_1921::method_23578);
		this.root = root;
		collect("", root);
	}

	private void collect(String name, class_630 part) {
		if (!name.isEmpty()) this.parts.put(name, part);
		// parts only holds names reachable from "" through CHILDREN. a part built in
		// texturedModelData but left out of CHILDREN is never reset, and part() returns null for
		// it.
		for (String child : CHILDREN.getOrDefault(name, new String[0]))
			collect(child, part.method_32086(child));
	}

	/** the parts tree, parent to children. "" stands in for the root. */
	static final Map<String, String[]> CHILDREN = new HashMap<>();

	static {
		CHILDREN.put("", new String[] { "hips" });
		CHILDREN.put("hips", new String[] { "pelvis", "torso", "right_leg", "left_leg" });
		CHILDREN.put("torso", new String[] { "shoulders", "neck_low", "tatters" });
		CHILDREN.put("shoulders", new String[] { "right_arm", "left_arm" });
		CHILDREN.put("neck_low", new String[] { "neck_high" });
		CHILDREN.put("neck_high", new String[] { "head" });
		CHILDREN.put("head", new String[] { "cranium", "jaw", "strands" });
		for (String s : SIDES) {
			CHILDREN.put(s + "_arm", new String[] { s + "_forearm" });
			CHILDREN.put(s + "_forearm", new String[] { s + "_hand", s + "_flap" });
			CHILDREN.put(s + "_hand", new String[] { s + "_f0", s + "_f1", s + "_f2", s + "_f3" });
			for (int f = 0; f < 4; f++) CHILDREN.put(s + "_f" + f, new String[] { s + "_f" + f + "_tip" });
			CHILDREN.put(s + "_leg", new String[] { s + "_shin" });
			CHILDREN.put(s + "_shin", new String[] { s + "_foot" });
			CHILDREN.put(s + "_foot", new String[] { s + "_toe0", s + "_toe1", s + "_toe2" });
		}
	}

	static final float TIP = 2.8F;
	static final float ARM = 9.7F;
	static final float FOREARM = 9.7F;
	static final float HANG_NECK = -0.35F;
	static final float HANG_HEAD = -0.4F;

	private static final Map<String, String> PARENT = new HashMap<>();

	static {
		// PARENT is derived from CHILDREN, so "hips" maps to "". world() and orient() treat that
		// "" as the end of the chain.
		for (Map.Entry<String, String[]> e : CHILDREN.entrySet())
			for (String c : e.getValue()) PARENT.put(c, e.getKey());
	}

	static class_5607 texturedModelData() {
		class_5609 data = new class_5609();
		class_5610 r = data.method_32111();
		class_5605 none = class_5605.field_27715;

		class_5610 hips = r.method_32117("hips", class_5606.method_32108(), class_5603.method_32090(0, 4, 0));
		hips.method_32117("pelvis", class_5606.method_32108().method_32101(16, 10)
				.method_32098(-2f, -1f, -1.25f, 4f, 2f, 2.5f, none), class_5603.field_27701);
		class_5610 torso = hips.method_32117("torso", class_5606.method_32108().method_32101(0, 10)
				.method_32098(-2.5f, -11f, -1.5f, 5f, 11f, 3f, none), class_5603.method_32090(0, -0.5f, 0));
		torso.method_32117("tatters", class_5606.method_32108().method_32101(0, 40)
				.method_32098(-4.5f, 0, 0, 9f, 12f, 0, none), class_5603.method_32090(0, -10f, 1.6f));
		class_5610 shoulders = torso.method_32117("shoulders", class_5606.method_32108().method_32101(40, 0)
				.method_32098(-4f, -1f, -1f, 8f, 2f, 2f, none), class_5603.method_32090(0, -10.5f, 0));
		class_5610 neckLow = torso.method_32117("neck_low", class_5606.method_32108().method_32101(30, 0)
				.method_32097(-0.6f, -4f, -0.6f, 1.2f, 4f, 1.2f), class_5603.method_32090(0, -11f, 0));
		class_5610 neckHigh = neckLow.method_32117("neck_high", class_5606.method_32108().method_32101(36, 0)
				.method_32098(-0.5f, -4f, -0.5f, 1f, 4f, 1f, none), class_5603.method_32090(0, -4f, 0));
		class_5610 head = neckHigh.method_32117("head", class_5606.method_32108().method_32101(0, 0)
				.method_32098(-2f, -6f, -2.2f, 4f, 6f, 4f, none), class_5603.method_32090(0, -3.6f, 0));
		head.method_32117("cranium", class_5606.method_32108().method_32101(50, 10)
				.method_32098(-1.5f, -3f, -1.5f, 3f, 3f, 3f, none), class_5603.method_32091(0.4f, -5.2f, 0.9f, -0.35f, 0, 0.12f));
		head.method_32117("jaw", class_5606.method_32108().method_32101(18, 0)
				.method_32098(-1.5f, 0, -1.4f, 3f, 3f, 2.5f, none), class_5603.method_32090(0, -0.8f, -0.6f));
		// strips of hair hanging over the face.
		head.method_32117("strands", class_5606.method_32108().method_32101(28, 40)
				.method_32098(-2.5f, 0, 0, 5f, 4f, 0, none), class_5603.method_32090(0, -5.6f, 1.85f));

		for (int i = 0; i < 2; i++) {
			float m = (i == 0 ? -1f : 1f);
			String s = SIDES[i];
			class_5610 arm = shoulders.method_32117(s + "_arm", class_5606.method_32108().method_32101(30, 10)
					.method_32097(-0.75f, 0, -0.75f, 1.5f, 10f, 1.5f), class_5603.method_32090(m * 4.4f, 0, 0));
			class_5610 fore = arm.method_32117(s + "_forearm", class_5606.method_32108().method_32101(36, 10)
					.method_32097(-0.6f, 0, -0.6f, 1.2f, 10f, 1.2f), class_5603.method_32090(0, ARM, 0));
			fore.method_32117(s + "_flap", class_5606.method_32108().method_32101(20, 40)
					.method_32098(-1.5f, 0, 0, 3f, 6f, 0, none), class_5603.method_32090(0, 1.5f, 0.65f));
			class_5610 hand = fore.method_32117(s + "_hand", class_5606.method_32108().method_32101(42, 10)
					.method_32097(-1f, 0, -0.5f, 2f, 2.5f, 1f), class_5603.method_32090(0, FOREARM, 0));
			// four fingers. each is a pivot you can curl and spread on its own.
			for (int f = 0; f < 4; f++) {
				// finger pivots sit at x -0.75, -0.25, 0.25, 0.75 across the hand.
				class_5610 fd = hand.method_32117(s + "_f" + f, class_5606.method_32108().method_32101(48, 10)
						.method_32097(-0.25f, 0, -0.25f, 0.5f, 5f, 0.5f),
						class_5603.method_32090(-0.75f + 0.5f * f, 2.3f, 0));
				// a second joint pivoting on the far end of the finger, so the
				// finger can bend.
				fd.method_32117(s + "_f" + f + "_tip", class_5606.method_32108().method_32101(56, 30)
						.method_32097(-0.22f, 0, -0.22f, 0.44f, TIP, 0.44f),
						class_5603.method_32090(0, 4.9f, 0));
			}
			class_5610 leg = hips.method_32117(s + "_leg", class_5606.method_32108().method_32101(0, 24)
					.method_32098(-1f, 0, -1f, 2f, 10f, 2f, none), class_5603.method_32090(m * 1.3f, 0, 0));
			class_5610 shin = leg.method_32117(s + "_shin", class_5606.method_32108().method_32101(8, 24)
					.method_32097(-0.75f, 0, -0.75f, 1.5f, 10f, 1.5f), class_5603.method_32090(0, 10f, 0));
			class_5610 foot = shin.method_32117(s + "_foot", class_5606.method_32108().method_32101(14, 24)
					.method_32097(-0.75f, -1f, -2.2f, 1.5f, 1f, 3f), class_5603.method_32090(0, 10f, 0));
			// claw toes. three digits each, so the foot ends in points instead
			// of a slab.
			for (int k = 0; k < 3; k++) foot.method_32117(s + "_toe" + k,
					class_5606.method_32108().method_32101(60, 30)
							.method_32097(-0.18f, -0.36f, -1.9f, 0.36f, 0.36f, 1.9f),
					class_5603.method_32090(-0.5f + 0.5f * k, 0, -2.1f));
		}
		// every texture offset above must fit this 64 by 64 sheet.
		return class_5607.method_32110(data, 64, 64);
	}

	/** every pose states the full set of joint rotations declaratively. */
	static Map<String, float[]> pose(GlimpsePose p) {
		Map<String, float[]> poses = new java.util.HashMap<>();
		switch (p) {
			case PEEK -> { // hip up over the lip, head craned, arms weakly paddling
				poses.put("torso", new float[] { 0.18f, 0, -0.3f });
				poses.put("shoulders", new float[] { 0, 0, -0.06f });
				poses.put("neck_low", new float[] { 0.05f, 0, -0.32f });
				poses.put("neck_high", new float[] { 0.2f, 0, -0.3f });
				poses.put("head", new float[] { -0.1f, 0.15f, -0.32f });
				poses.put("jaw", new float[] { 0.18f, 0, 0 });
				poses.put("right_arm", new float[] { -1.22f, 0.30f, 0.26f });
				poses.put("right_forearm", new float[] { -0.97f, -0.59f, -0.64f });
				poses.put("right_hand", new float[] { 0.10f, 0.35f, -0.45f });
				fingers(poses, "right", -1.05f, 0.07f);
				poses.put("left_arm", new float[] { -0.40f, 0.24f, -1.23f });
				poses.put("left_forearm", new float[] { -0.52f, -0.52f, -0.54f });
				poses.put("left_hand", new float[] { -0.05f, -0.32f, 0.04f });
				fingers(poses, "left", -1.10f, 0.06f);
				poses.put("right_leg", new float[] { 0.04f, 0, 0.20f });
				poses.put("right_shin", new float[] { -0.08f, 0, 0 });
				poses.put("left_leg", new float[] { -0.04f, 0, 0.10f });
				poses.put("left_shin", new float[] { -0.10f, 0, 0 });
			}
			case CROUCH -> { // feet up high, seated with the knees by the ears
				// the hips lift and move back as the knees fold up.
				poses.put("hips@", new float[] { 0, 20.6f, 1.5f });
				poses.put("torso", new float[] { 1.15f, 0, 0.06f });
				poses.put("shoulders", new float[] { 0, 0, 0.12f });
				poses.put("neck_low", new float[] { -0.95f, 0, 0 });
				poses.put("neck_high", new float[] { -0.45f, 0, 0.2f });
				poses.put("head", new float[] { 0.25f, 0.1f, 0.55f });
				poses.put("jaw", new float[] { 0.30f, 0, 0 });
				poses.put("right_arm", new float[] { -2.65f, 0.84f, 1.03f });
				poses.put("right_forearm", new float[] { 1.94f, 0.68f, -0.52f });
				poses.put("right_hand", new float[] { 0.56f, -0.21f, -0.30f });
				fingers(poses, "right", -0.50f, 0.22f);
				poses.put("left_arm", new float[] { -2.87f, -0.37f, -0.61f });
				poses.put("left_forearm", new float[] { 2.01f, 0.68f, -0.59f });
				poses.put("left_hand", new float[] { 0.59f, -0.21f, -0.36f });
				fingers(poses, "left", -0.50f, 0.20f);
				poses.put("right_leg", new float[] { -2.55f, 0, 0.35f });
				poses.put("right_shin", new float[] { 2.45f, 0, 0 });
				poses.put("right_foot", new float[] { 0.10f, 0, 0 });
				poses.put("left_leg", new float[] { -2.45f, 0, -0.40f });
				poses.put("left_shin", new float[] { 2.40f, 0, 0 });
				poses.put("left_foot", new float[] { 0.05f, 0, 0 });
				poses.put("tatters", new float[] { -0.3f, 0, 0 });
			}
			case TWIST -> { // standing backwards, head screwed around
				// 3.1415927f is PI, half a turn. the head adds another half turn on its own yaw.
				poses.put("hips", new float[] { 0, 3.1415927f, 0 });
				poses.put("torso", new float[] { 0.16f, 0, -0.05f });
				poses.put("shoulders", new float[] { 0, 0, -0.14f });
				poses.put("neck_low", new float[] { 0.05f, 0, 0.25f });
				poses.put("neck_high", new float[] { -0.10f, 0, 0.55f });
				poses.put("head", new float[] { 0.1f, 3.1415927f, 1.30f });
				poses.put("jaw", new float[] { 0.35f, 0, 0 });
				poses.put("right_arm", new float[] { 0.08f, 0, 0.04f });
				poses.put("right_forearm", new float[] { -0.08f, 0, 0 });
				poses.put("left_arm", new float[] { -0.04f, 0, -0.10f });
				poses.put("left_forearm", new float[] { -0.15f, 0, 0 });
				fingers(poses, "right", -0.15f, 0.06f);
				fingers(poses, "left", -0.30f, 0.10f);
				poses.put("right_leg", new float[] { 0.06f, 0, 0 });
				poses.put("right_shin", new float[] { -0.13f, 0, 0 });
				poses.put("left_leg", new float[] { 0.03f, 0, -0.04f });
				poses.put("left_shin", new float[] { -0.10f, 0, 0 });
			}
			case STAND -> {
				poses.put("torso", new float[] { 0.12f, 0.04f, 0.03f });
				poses.put("shoulders", new float[] { 0, 0, 0.11f });
				poses.put("neck_low", new float[] { -0.06f, 0, 0.05f });
				poses.put("neck_high", new float[] { 0.28f, 0, 0.12f });
				// the head leans forward, cocked to one side
				poses.put("head", new float[] { -0.18f, 0.10f, 0.42f });
				poses.put("jaw", new float[] { 0.22f, 0, 0.05f });
				poses.put("right_arm", new float[] { -0.10f, 0, 0.05f });
				poses.put("right_forearm", new float[] { -0.12f, 0, -0.03f });
				poses.put("left_arm", new float[] { 0.06f, 0, -0.07f });
				poses.put("left_forearm", new float[] { -0.04f, 0, 0.02f });
				fingers(poses, "right", -0.2f, 0.09f);
				fingers(poses, "left", -0.1f, 0.05f);
				poses.put("right_leg", new float[] { 0.05f, 0, 0.02f });
				poses.put("right_shin", new float[] { -0.12f, 0, 0 });
				poses.put("left_leg", new float[] { 0.07f, 0, -0.03f });
				poses.put("left_shin", new float[] { -0.14f, 0, 0 });
				poses.put("right_foot", new float[] { 0.05f, 0, 0 });
				// a foot quietly turned out.
				poses.put("left_foot", new float[] { 0.06f, 0.20f, 0 });
			}
			// any other state writes nothing, so every part stays at rest apart from the motion
			// layered in applyPose.
			default -> {
			}
		}
		return poses;
	}

	/** a fan of fingers: the base sets the curl, the tip curls further.
	 *  far fingers curl a bit more than near ones, and the whole hand
	 *  spreads out from the middle. */
	private static void fingers(Map<String, float[]> poses, String side, float curl, float spread) {
		float m = (side.equals("right") ? -1f : 1f);
		for (int f = 0; f < 4; f++) {
			// e.g. curl -1.05 gives base pitches of -0.84, -0.966, -1.092 and -1.218 from f0 to
			// f3. the tips use 0.85 of the curl on the two outer fingers and 0.75 on the inner
			// ones. m mirrors the spread for the right hand.
			poses.put(side + "_f" + f, new float[] { curl * (0.8f + 0.12f * f), 0, m * spread * (f - 1.5f) });
			poses.put(side + "_f" + f + "_tip",
					new float[] { curl * (0.7f + 0.1f * Math.abs(f - 1.5f)), 0, 0 });
		}
	}

	/**
	 * poses the rig for a state. every part goes back to rest first and then
	 * the state is written, so a new state takes over cleanly whenever it
	 * changes.
	 */
	void applyPose(GlimpsePose pose, int seed, float time) {
		// everything goes back to rest before any += below, so the offsets never build up from
		// frame to frame.
		for (class_630 p : this.parts.values()) p.method_41923();
		for (Map.Entry<String, float[]> e : pose(pose).entrySet()) {
			float[] v = e.getValue();
			// a trailing "@" marks a position and not a rotation. the three values go to
			// field_3657, field_3656, field_3655 in that order.
			if (e.getKey().endsWith("@")) {
				// "hips@" moves the part's position instead of rotating it.
				class_630 p = this.parts.get(e.getKey().substring(0, e.getKey().length() - 1));
				p.field_3657 = v[0];
				p.field_3656 = v[1];
				p.field_3655 = v[2];
			} else {
				// every key pose() writes must name a part collected into parts. an unknown name
				// gets null here.
				class_630 p = this.parts.get(e.getKey());
				p.field_3654 = v[0];
				p.field_3675 = v[1];
				p.field_3674 = v[2];
			}
		}

		// per-seed offsets on the head, shoulders and jaw.
		class_630 head = this.parts.get("head");
		head.field_3674 += (hash(seed, 1) - 0.5f) * 0.18f;
		head.field_3675 += (hash(seed, 2) - 0.5f) * 0.14f;
		this.parts.get("shoulders").field_3674 += (hash(seed, 3) - 0.5f) * 0.08f;
		// the jaw hangs open a bit, more with the jumpscare face
		this.parts.get("jaw").field_3654 += hash(seed, 4) * 0.12f + JumpscareFace.jaw();
		// and the head twitches with it
		head.field_3674 += JumpscareFace.twitch();

		// a continuous sway and tremor layered on top of the state, so it
		// breathes and rocks instead of freezing in a held pose. offset per
		// glimpse by the seed so the bodies don't sync.
		float t = time + (seed & 255);
		head.field_3674 += (float) Math.sin(t * 1.9) * 0.012f + (float) Math.sin(t * 5.3) * 0.006f;
		this.parts.get("neck_high").field_3654 += (float) Math.sin(t * 2.7 + 1.0) * 0.01f;

		// the idle stare. a couple of deep, slow sways so it looks around
		// instead of holding one fixed gaze.
		double lean = Math.sin(t * 0.031 + (hash(seed, 20) * 6.28));
		head.field_3674 += (float) lean * 0.10f;
		head.field_3654 += (float) Math.sin(t * 0.023 + (hash(seed, 21) * 6.28)) * 0.05f;
		// the neck turns into the look before the head does.
		this.parts.get("neck_low").field_3674 += (float) Math.sin(t * 0.031 + (hash(seed, 20) * 6.28) - 0.8) * 0.035f;

		// the fingers shift their grip, each one on its own rhythm so they
		// never move together.
		for (int si = 0; si < 2; si++) {
			for (int f = 0; f < 4; f++) {
				class_630 finger = this.parts.get(SIDES[si] + "_f" + f);
				// left and right not in step with each other.
				finger.field_3654 += (float) Math.sin(t * 0.130 + f * 1.1 + si * 2.0) * 0.14f;
				finger.field_3674 += (float) Math.sin(t * 0.090 + f * 0.7 + si * 1.0) * 0.04f;
				this.parts.get(SIDES[si] + "_f" + f + "_tip").field_3654
						+= (float) Math.sin(t * 0.170 + f * 1.7 + si * 1.0) * 0.18f;
			}
		}

		// the toes shift their grip, out of time with the fingers.
		for (int si = 0; si < 2; si++) {
			for (int k = 0; k < 3; k++) {
				this.parts.get(SIDES[si] + "_toe" + k).field_3654 += (float) Math.sin(t * 0.11 + k * 1.3 + si * 2.2) * 0.12f;
				// splayed out from the middle toe
				this.parts.get(SIDES[si] + "_toe" + k).field_3675 += (k - 1) * 0.28f;
			}
			this.parts.get(SIDES[si] + "_foot").field_3674 += (float) Math.sin(t * 0.05 + si * 3.1) * 0.05f;
		}

		// occasionally the head jerks to a new angle and back. a sine eased
		// in over a few ticks so it accelerates and settles rather than
		// snapping.
		int window = (int) (t / 9f);
		if (hash(seed + window, 7) < 0.22f) {
			// k peaks at 1.5 ticks into the window and is back to 0 at 3 ticks. it stays at 0 for
			// the rest of the window.
			float k = (float) Math.sin(Math.min(1f, ((t - window * 9)) / 3f) * Math.PI);
			head.field_3674 += k * (hash(seed + window, 8) - 0.5f) * 0.35f;
			head.field_3654 += k * (hash(seed + window, 9) - 0.5f) * 0.12f;
		}
		// and now and then the fingers pop out and slide back
		if (hash(seed + window, 11) < 0.3f) {
			// the same shape over 4 ticks, in roughly 30% of windows.
			float k = (float) Math.sin(Math.min(1f, ((t - window * 9)) / 4f) * Math.PI);
			for (String s : SIDES) for (int f = 0; f < 4; f++)
				this.parts.get(s + "_f" + f).field_3654 += k * (hash(seed + window, 12 + f) - 0.5f) * 0.25f;
		}
		// crouching, the fingers grip the surface below and take turns
		// letting go.
		if (pose == GlimpsePose.CROUCH) plantFingers(time, seed);
	}

	/**
	 * salted hash to a 0..1 value, deterministic per seed and draw slot.
	 */
	static float hash(int key, int salt) {
		// int overflow wraps, and that wrap is part of the mixing. keys like seed + window may
		// overflow the same way.
		int h = key * 668265261 + salt * 374761393;
		h ^= h >>> 15;
		h *= 739982445;
		h ^= h >>> 12;
		// keeps the low 24 bits over 2^24, so the result is in [0, 1) and never reaches 1. e.g.
		// 8388608 gives 0.5.
		return (h & 0xFFFFFF) / 16777216f;
	}

	class_630 part(String name) {
		return this.parts.get(name);
	}

	class_630 root() {
		return this.root;
	}

	@Override
	public void method_2819(GlimpseEntity entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch) {
		// applyPose resets the rig first, so it must run before hang, crevice and act, which only
		// add on top. hanging wins over crevice.
		applyPose(entity.glimpsePose(), entity.seed(), animationProgress);
		if (entity.hanging()) hang(animationProgress, entity.seed());
		else if (entity.crevice()) crevice(entity.glimpsePose(), animationProgress, entity.seed());
		// only the fractional part of the progress is passed on as the partial tick for the head
		// and gait reads.
		act(entity, animationProgress - (float) Math.floor(animationProgress));
	}

	/**
	 * poses the rig to act out the entity's head turn, tilt and gait for this
	 * frame, on top of the state motion applyPose already added.
	 */
	void act(GlimpseEntity e, float td) {
		float hy = e.headYaw(td), hp = e.headPitch(td);
		class_630 head = this.parts.get("head");
		float sign = e.lean() < 0 ? -1f : 1f;
		if (hy != 0 || hp != 0 || e.tilt != 0) {
			// the yaw is split 30% to neck_high and 70% to the head, so the whole turn equals hy.
			// the sign of lean mirrors yaw and roll.
			this.parts.get("neck_high").field_3675 += sign * (float) Math.toRadians(hy) * 0.30f;
			head.field_3675 += sign * (float) Math.toRadians(hy) * 0.70f;
			head.field_3654 += (float) Math.toRadians(hp);
			// the head rolls to one side by the tilt
			head.field_3674 += sign * (float) Math.toRadians(e.tilt);
		}
		// locomotion: legs swing on the gait, arms pump as balance, the body
		// rolls as the hips do. see walk().
		walk(this, e.gaitPhase(td), e.gaitAmount(td), e.running());
	}

	/**
	 * the walking rig. one phase drives the whole gait: the legs swing
	 * opposite each other, each shin trails the swing and bends on the way
	 * through, the arms counter-swing so the body stays balanced, and the hips
	 * roll and dip a little with each step. all of it scales with gaitAmount,
	 * so a body that isn't moving holds its pose.
	 */
	static void walk(GlimpseModel model, float ph, float wa, boolean run) {
		// below this gait amount nothing is added, so the state pose holds.
		if (wa <= 0.01f) return;
		float k = run ? 1.6f : 1f;
		float swing = (float) Math.sin(ph) * wa;
		// legs: hinge from the hip, the shins bend a beat behind the swing
		model.part("right_leg").field_3654 += -swing * 0.5f * k;
		model.part("left_leg").field_3654 += swing * 0.5f * k;
		// the max(0, ...) bends each shin one way only. the left shin runs half a cycle (PI)
		// behind the right.
		model.part("right_shin").field_3654 += 0.8f * k * wa * Math.max(0, (float) Math.sin(ph + 1.2f));
		model.part("left_shin").field_3654 += 0.8f * k * wa * Math.max(0, (float) Math.sin(ph + 1.2f + (float) Math.PI));
		// the hips dip twice per cycle (once per footfall) and roll with the step
		model.part("hips").field_3656 -= Math.abs((float) Math.cos(ph)) * 0.9f * wa * k;
		model.part("hips").field_3674 += swing * 0.05f;
		// the torso twists against the hips, and leans forward into the stride:
		// far more when it RUNS
		model.part("torso").field_3675 -= swing * 0.1f * k;
		model.part("torso").field_3654 += (run ? 0.38f : 0.08f) * wa;
		// arms counter-swing to balance, harder while running
		model.part("right_arm").field_3654 += swing * (run ? 0.9f : 0.3f);
		model.part("left_arm").field_3654 -= swing * (run ? 0.9f : 0.3f);
		if (run) {
			// forearms and head pitch while running
			model.part("right_forearm").field_3654 -= 0.50f * wa;
			model.part("left_forearm").field_3654 -= 0.50f * wa;
			model.part("head").field_3654 -= 0.25f * wa;
		}
		// head steadies against the swing
		model.part("head").field_3674 -= swing * 0.04f;
	}

	/** the world transform of a part: apply each part matrix from the root down. */
	private Matrix4f world(String name) {
		ArrayDeque<String> chain = new ArrayDeque<>();
		// push puts each parent in front, so the deque runs from the part under the root down to
		// the named one. the "" root, or a name not in PARENT, ends the walk.
		for (String n = name; n != null && !n.isEmpty(); n = PARENT.get(n)) chain.push(n);
		class_4587 ms = new class_4587();
		this.root.method_22703(ms);
		for (String n : chain) this.parts.get(n).method_22703(ms);
		return new Matrix4f(ms.method_23760().method_23761());
	}

	/** world position of a point on a part. model units. */
	Vector3f at(String name, float x, float y, float z) {
		// the world matrix works in units of 16 model units, so the point is divided by 16 going
		// in and the result multiplied by 16 coming out.
		Vector4f v = new Vector4f(x / 16f, y / 16f, z / 16f, 1f).mul(world(name));
		return new Vector3f(v.x * 16f, v.y * 16f, v.z * 16f);
	}

	/** turns a part into the given world orientation. */
	private void orient(String name, Quaternionf q) {
		Quaternionf parent = new Quaternionf();
		String pn = PARENT.get(name);
		if (pn != null && !pn.isEmpty()) world(pn).getNormalizedRotation(parent);
		// parent is the normalized world rotation of the parent part, so its conjugate undoes it
		// and local is q relative to the parent. a part whose parent is the "" root keeps the
		// identity here.
		Quaternionf local = parent.conjugate().mul(q);
		Vector3f e = CrawlerModel.eulerZYX(local, new Vector3f());
		class_630 part = this.parts.get(name);
		part.field_3654 = e.x;
		part.field_3675 = e.y;
		part.field_3674 = e.z;
	}

	/** aims a part's +Y axis along a world direction. */
	private void aim(String name, Vector3f dir, Vector3f zHint) {
		orient(name, CrawlerModel.frameY(dir, zHint, new Quaternionf()));
	}

	/**
	 * solves an arm with the crawler's IK so the wrist lands on the target.
	 * the arm segments use the outward side direction as their hint axis.
	 */
	void reach(String side, Vector3f target, Vector3f pole, Vector3f handDir) {
		// order matters here. orient() reads the parent's current world rotation, so the arm is
		// aimed before the forearm and the forearm before the hand.
		Vector3f sh = at(side + "_arm", 0, 0, 0);
		// ARM and FOREARM are also the forearm and hand pivot offsets in texturedModelData, so the
		// solved segment lengths match the rig only while both places share these constants.
		Vector3f elbow = CrawlerModel.ik(sh, target, ARM, FOREARM, pole);
		Vector3f out = new Vector3f(side.equals("right") ? -1f : 1f, 0, 0);
		aim(side + "_arm", new Vector3f(elbow).sub(sh), out);
		// this is the forearm's pivot, read only after the arm is aimed, so it is the elbow end of
		// the arm and not the shoulder.
		Vector3f wrist = at(side + "_forearm", 0, 0, 0);
		aim(side + "_forearm", new Vector3f(target).sub(wrist), out);
		aim(side + "_hand", handDir, new Vector3f(0, 0, -1));
	}

	/**
	 * plants one hand. p is a point on the surface, n its normal, along the
	 * world direction the fingers fan toward. each finger pitches down toward
	 * the surface by how high its base sits above it, and the tip hooks
	 * further. lift, if given, raises single fingers off the surface.
	 */
	void plant(String side, Vector3f p, Vector3f n, Vector3f along, float spread, float[] lift) {
		Vector3f N = new Vector3f(n).normalize();
		// the spread direction with its normal component removed, so the fan
		// lies in the surface
		Vector3f A = new Vector3f(along).sub(new Vector3f(N).mul(N.dot(along))).normalize();
		Vector3f across = new Vector3f(N).cross(A).normalize();
		for (int f = 0; f < 4; f++) {
			String fn = side + "_f" + f;
			Vector3f base = at(fn, 0, 0, 0);
			float h = new Vector3f(base).sub(p).dot(N); // base height above the surface
			// the direction this finger wants to point: outward along the fan
			double sp = (f - 1.5) * spread;
			Vector3f dirIn = new Vector3f(A).mul((float) Math.cos(sp))
					.add(new Vector3f(across).mul((float) Math.sin(sp)));
			// pitch down by the base height, less for a lifted finger
			float l = (lift == null ? 0 : lift[f]);
			// the ratio is clamped to -0.2..1 so asin stays defined. e.g. a base 2.85 above the
			// surface gives asin(0.5), about 0.52 rad. at 5.35 or more it points straight down. a
			// full lift of 1 takes 0.44 off the ratio.
			float down = (float) Math.asin(Math.max(-0.2, Math.min(1f,
					(h - 0.35f - l * 2.2f) / 5f)));
			// rotate dirIn downward toward -N
			Vector3f d1 = new Vector3f(dirIn).mul((float) Math.cos(down))
					.sub(new Vector3f(N).mul((float) Math.sin(down)));
			aim(fn, d1, new Vector3f(N));
			// and the second joint hooks further, more on a lifted finger.
			float tipDown = 0.12f + 0.5f * l;
			Vector3f d2 = new Vector3f(dirIn).mul((float) Math.cos(tipDown))
					.sub(new Vector3f(N).mul((float) Math.sin(tipDown)));
			aim(fn + "_tip", d2, new Vector3f(N));
		}
	}

	/**
	 * plants both hands' fingers on a surface at model height 24, one finger
	 * at a time lifting to regrip (see regrip).
	 */
	void plantFingers(float t, int seed) {
		// model y grows downward (legs hang at +10, the torso box reaches up to -11), so -Y is the
		// upward normal of a floor at y 24.
		Vector3f up = new Vector3f(0, -1, 0); // the surface normal in model space
		for (int si = 0; si < 2; si++) {
			String side = SIDES[si];
			Vector3f out = new Vector3f(si == 0 ? -0.35f : 0.35f, 0, -1f);
			plant(side, new Vector3f(0, 24.0f, 0), up, out, 0.32f,
					regrip(t, seed, si));
		}
	}

	/**
	 * per-finger lift for one hand. time is cut into 16 tick slots; in most
	 * slots one seeded finger lifts and settles back. seeded and stable.
	 */
	static float[] regrip(float t, int seed, int side) {
		float[] lift = new float[4];
		// the side and seed offsets shift each hand's slot boundaries, so the two hands and
		// different bodies don't regrip on the same tick.
		int w = (int) ((t + side * 11 + (seed & 31)) / 16f);
		// hash is below 1, so f is always 0..3.
		int f = (int) (hash(seed + w, 40 + side) * 4);
		float k = (t + side * 11 + (seed & 31) - w * 16) / 16f;
		if (hash(seed + w, 41 + side) < 0.7f) {
			// in about 70% of slots one finger rises to 1 at 5 ticks into the slot and is back at
			// 0 by 10 ticks. for the rest of the slot it stays down.
			lift[f] = (float) Math.sin(Math.min(1.0, k * 1.6) * Math.PI);
		}
		return lift;
	}

	/**
	 * hanging. the neck and head drop, the fingers keep gripping, and the
	 * head creaks to a new roll on a timer instead of a constant twitch.
	 */
	void hang(float t, int seed) {
		hang();
		plantFingers(t, seed);
		// slow creak of the neck, occasionally, never twitchy
		float tt = t + (seed & 63);
		int step = (int) (tt / 13f);
		float k = Math.min(1f, (tt - step * 13) / 2.5f);
		// step % 6 - 2.5 runs -2.5..2.5, and a smoothstep over the first 2.5 ticks of each 13 tick
		// step carries it up by one. so the creak climbs 0.06 per step from -0.15 to 0.21, then
		// starts again.
		float creak = ((step % 6) - 2.5f + (k * k * (3f - 2f * k))) * 0.06f;
		this.parts.get("neck_high").field_3674 += creak;
		// and a slow drift of the head's roll and yaw so it never quite sits
		this.parts.get("head").field_3674 += creak * 1.4f + (float) Math.sin(tt * 0.04) * 0.12f;
		this.parts.get("head").field_3675 += (float) Math.sin(tt * 0.027 + 1.0) * 0.10f;
	}

	/**
	 * perches it in a crevice: both hands reach out to grip the edges either
	 * side at head height, the fingers plant on the edge, and the head turns
	 * in slow steps.
	 */
	void crevice(GlimpsePose pose, float t, int seed) {
		// pose.headY is in blocks. it is scaled by 16 and measured from the floor at model y 24.
		// e.g. 1.5 gives y 0.
		float headY = (float) (24.0 - pose.headY * 16.0);
		float tt = t + (seed & 63);
		float edgeZ = -2.9f;
		for (int si = 0; si < 2; si++) {
			float side = (si == 0 ? -1f : 1f);
			String s = SIDES[si];
			// the hands at different heights, one near the head, one lower
			float y = si == 0 ? headY + 1.5f : headY + 7.5f;
			// each hand shifts on its own phase
			y += (float) Math.sin(tt * 0.05 + si * 2.0) * 0.4f;
			Vector3f wrist = new Vector3f(side * 6.6f, y, edgeZ - 1.1f);
			Vector3f pole = new Vector3f(side * 0.35f, 0.7f, -1.0f);
			Vector3f handDir = new Vector3f(side * 0.75f, 0.1f, -0.65f);
			reach(s, wrist, pole, handDir);
			// the fingers plant on the edge, facing -Z
			plant(s, new Vector3f(side * 8f, y, edgeZ - 0.05f),
					new Vector3f(0, 0, -1),
					new Vector3f(side, 0.25f, 0),
					0.22f, regrip(t, seed, si));
		}

		// the head rolls in slow steps, biased to one side.
		int step = (int) (tt / 11f);
		float k = Math.min(1f, (tt - step * 11) / 2f);
		// step % 5 - 2 + k spans -2..3, so turn runs -0.14..0.21 before the fixed 0.25 bias.
		float turn = ((step % 5) - 2f + k) * 0.07f;
		this.parts.get("head").field_3674 += turn + 0.25f;
		this.parts.get("neck_high").field_3674 += 0.18f;
	}

	/**
	 * the hang posture: the neck and head pitch back.
	 */
	void hang() {
		this.parts.get("neck_low").field_3654 += HANG_NECK;
		this.parts.get("neck_high").field_3654 += HANG_NECK;
		this.parts.get("head").field_3654 += HANG_HEAD;
	}

	@Override
	public void method_2828(class_4587 matrices, class_4588 vertices, int light, int overlay, int color) {
		this.root.method_22699(matrices, vertices, light, overlay, color);
	}
}
