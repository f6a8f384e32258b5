/*
 * Draws the lore characters. Tom uses the glimpse model with separate body, rim, eye and glow
 * passes, and those passes follow the reunion cutscene's form and clock. Kev, Dean and Kailan
 * share a mob base that skips the shader shadow pass and adds an eye layer and a glow layer. Kev's
 * renderer keeps state on the entity between frames: the mode last drawn, the blend start and the
 * last drawn position and scale. A change of mode then moves him along an arc instead of jumping.
 * Dean adds a healing overlay and the crevice leave and emerge transforms.
 */
package com.obnonex.client;

import com.obnonex.client.rig.Motion;
import com.obnonex.client.rig.RigWorld;
import com.obnonex.core.GlimpsePose;
import com.obnonex.core.lore.ReunionCutscene;
import com.obnonex.core.rig.BodyPoser;
import com.obnonex.glimpse.GlimpseEntity;
import com.obnonex.lore.DeanEntity;
import com.obnonex.lore.KailanEntity;
import com.obnonex.lore.KevEntity;
import com.obnonex.lore.ReunionGlow;
import com.obnonex.lore.TomEntity;

import net.minecraft.class_1308;
import net.minecraft.class_1657;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_583;
import net.minecraft.class_7833;
import net.minecraft.class_897;
import net.minecraft.class_927;

final class LoreRenderers {
	private LoreRenderers() {
	}

	/**
	 * Every texture here is built from the same namespace, and each eye texture is paired with its
	 * body texture further down.
	 */
	static final class_2960 GLOW = class_2960.method_60655("penumbra", "textures/entity/spirit_glow.png");
	static final class_2960 KEV = class_2960.method_60655("penumbra", "textures/entity/rig/kev.png");
	static final class_2960 KEV_EYES = class_2960.method_60655("penumbra", "textures/entity/rig/kev_eyes.png");
	static final class_2960 DEAN = class_2960.method_60655("penumbra", "textures/entity/rig/dean.png");
	static final class_2960 DEAN_EYES = class_2960.method_60655("penumbra", "textures/entity/rig/dean_eyes.png");
	static final class_2960 KAILAN = class_2960.method_60655("penumbra", "textures/entity/kailan.png");
	static final class_2960 KAILAN_EYES = class_2960.method_60655("penumbra", "textures/entity/kailan_eyes.png");

	// Dean is drawn slightly smaller than his model.
	static final float DEAN_SCALE = 0.9375F;

	// Slowly pulsing warm glow colour.
	static int glowColor(float t) {
		// The sine swings k between 0.20 and 0.90. At t = 0, k is 0.55, which gives r 140, g 129
		// and b 105 (104.5 rounds up).
		float k = 0.55F + 0.35F * class_3532.method_15374(t * 0.35F);
		int r = Math.round(255 * k);
		int g = Math.round(235 * k);
		int b = Math.round(190 * k);
		// Alpha is always fully opaque, and only the warm RGB scales with the pulse.
		return 0xFF00_0000 | (r << 16) | (g << 8) | b;
	}

	// Tom: the glimpse rig in his stitched texture, or one of the reunion
	// cutscene forms while the cutscene runs.
	static final class Tom extends class_897<TomEntity> {
		/**
		 * One model serves every pass, so each pass below must keep the pose set up by the
		 * animation call.
		 */
		private final GlimpseModel model;
		private GlimpseEntity pose;

		Tom(class_5617.class_5618 ctx) {
			super(ctx);
			this.model = new GlimpseModel(ctx.method_32167(GlimpseModel.LAYER));
			this.field_4673 = 0F;
			this.field_4672 = 0F;
			CutsceneForms.init(ctx);
		}

		@Override
		public void method_3936(TomEntity e, float yaw, float tickDelta, class_4587 matrices,
				class_4597 consumers, int light) {
			// Nothing is drawn during the shader shadow pass, including the cutscene forms.
			if (GlimpseRenderer.IrisShadow.active())
				return;
			// A null form means no cutscene is running. In that case the plain stitched texture
			// and the ordinary reunion glow are used below.
			ReunionCutscene.Form form = CutsceneClient.form(e);
			double ct = CutsceneClient.time(tickDelta);
			if (form == ReunionCutscene.Form.GONE)
				return;
			if (form == ReunionCutscene.Form.HUMAN) {
				CutsceneForms.person(e, class_3532.method_17821(tickDelta, e.field_6220, e.field_6283),
						matrices, consumers, true, ct);
				return;
			}
			// The pose entity is created lazily on first use, and again after a world change.
			if (pose == null || pose.method_37908() != e.method_37908()) {
				pose = new GlimpseEntity(GlimpseEntity.TYPE, e.method_37908());
				pose.setPose(GlimpsePose.STAND, 77);
			}
			// Copying the age keeps the model's idle animation in step with Tom himself.
			pose.field_6012 = e.field_6012;

			float body = class_3532.method_17821(tickDelta, e.field_6220, e.field_6283);
			float t = e.field_6012 + tickDelta;
			// Every return path after this push pops first, so the matrix stack stays balanced.
			matrices.method_22903();
			matrices.method_22907(class_7833.field_40716.rotationDegrees(180.0F - body));
			matrices.method_22905(-1.0F, -1.0F, 1.0F);
			matrices.method_46416(0.0F, -1.501F, 0.0F);
			this.model.method_2819(pose, 0.0F, 0.0F, t, 0.0F, 0.0F);

			class_2960 bodyTex = CutsceneForms.TOM_STITCHED;
			double extraGlow = 0;
			if (form != null) {
				// In the cutscene he fades in; until then nothing is drawn.
				double appear = ReunionCutscene.appear(ct);
				// Below this threshold he is treated as invisible, so the push is undone before
				// returning.
				if (appear <= 0.02) {
					matrices.method_22909();
					return;
				}
				// Partly faded in, the body crumbles by the missing fraction and glows more. At
				// appear 0.6 the crumble amount is 0.4 and the extra glow is 0.14.
				if (appear < 1) {
					bodyTex = CutsceneForms.crumble(CutsceneForms.TOM_STITCHED, CutsceneForms.TOM_DISSOLVE,
							1.0 - appear);
					extraGlow = 0.35 * (1.0 - appear);
				}
				// The cutscene pose replaces the standing animation set just above.
				CutsceneForms.tomPose(this.model, ct);
			}
			if (form == ReunionCutscene.Form.WHITE) {
				// The body crumbles away at full size while the white silhouette is drawn.
				class_2960 crumbling = CutsceneForms.crumble(CutsceneForms.TOM_STITCHED,
						CutsceneForms.TOM_DISSOLVE, ReunionCutscene.dissolve(ct));
				// The crumble helper can return null, and then the body is skipped. The crumbling
				// body is only drawn once the form scale has reached full size.
				if (crumbling != null && ReunionCutscene.formScale(ct) >= 1)
					this.model.method_2828(matrices,
							consumers.getBuffer(class_1921.method_23578(crumbling)),
							light, class_4608.field_21444, -1);
				// The callback receives a light and colour pair: index 0 is the light and index 1
				// is the colour.
				CutsceneForms.white(matrices, consumers, CutsceneForms.GLIMPSE_WHITE, ct,
						0.25F, (buf, li) -> this.model.method_2828(matrices, buf, li[0],
								class_4608.field_21444, li[1]));
				matrices.method_22909();
				return;
			}
			// bodyTex can be null when the crumble has removed the body entirely, and then only
			// the overlays are drawn.
			if (bodyTex != null)
				this.model.method_2828(matrices,
						consumers.getBuffer(class_1921.method_23578(bodyTex)), light,
						class_4608.field_21444, -1);
			// The rim and eye passes use a fixed light value, so they do not darken with the
			// surroundings.
			if (PenumbraClient.config().monsterRim)
				this.model.method_2828(matrices,
						consumers.getBuffer(class_1921.method_23026(GlimpseRenderer.RIM)),
						15728880, class_4608.field_21444,
						GlimpseRenderer.rimColor(light));
			this.model.method_2828(matrices,
					consumers.getBuffer(class_1921.method_23026(GlimpseRenderer.EYES)),
					15728880, class_4608.field_21444,
					GlimpseRenderer.eyeColor(light));
			// Outside the cutscene the glow depends only on the entity's reunion flag. Inside it,
			// the cutscene glow plus the fade-in bonus decides, using the cutscene's colour
			// mapping instead of the pulse.
			double cg = form != null ? ReunionCutscene.glow(ct) + extraGlow : 0;
			if (e.reunionGlow() || cg > 0) {
				int g = form != null ? CutsceneForms.glow(cg) : glowColor(t);
				this.model.method_2828(matrices,
						consumers.getBuffer(class_1921.method_23026(GLOW)),
						15728880, class_4608.field_21444,
						g);
			}
			matrices.method_22909();
			// The base renderer is called after the pop, so it sees the untransformed stack.
			super.method_3936(e, yaw, tickDelta, matrices, consumers, light);
		}

		@Override
		public class_2960 method_3931(TomEntity entity) {
			return CutsceneForms.TOM_STITCHED;
		}
	}

	// Shared base for the lore mobs: fixed texture, optional eye layer and the
	// glow layer; nothing is drawn in the shader shadow pass.
	abstract static class Mob<T extends class_1308, M extends class_583<T>> extends class_927<T, M> {
		/**
		 * The single texture returned for every entity of this renderer.
		 */
		private final class_2960 texture;

		Mob(class_5617.class_5618 ctx, M model, class_2960 texture, class_2960 eyes, boolean brightEyes) {
			// The shadow argument passed to the base renderer is zero.
			super(ctx, model, 0.0F);
			this.field_4672 = 0F;
			this.texture = texture;
			// The eye layer is added before the glow layer, so layers render in that order.
			if (eyes != null)
				method_4046(new Eyes<>(this, eyes, brightEyes));
			method_4046(new Glow<>(this));
		}

		@Override
		public void method_4054(T e, float yaw, float tickDelta, class_4587 matrices,
				class_4597 consumers, int light) {
			// Like Tom, these mobs draw nothing while the shader shadow pass is active.
			if (GlimpseRenderer.IrisShadow.active())
				return;
			super.method_4054(e, yaw, tickDelta, matrices, consumers, light);
		}

		@Override
		public class_2960 method_3931(T entity) {
			return texture;
		}
	}

	static final class Eyes<T extends class_1308, M extends class_583<T>>
			extends class_3887<T, M> {
		/**
		 * The emissive eye texture, drawn over the model with the same pose.
		 */
		private final class_2960 tex;
		/**
		 * When true, the eyes are drawn pure white. Otherwise their colour comes from the glimpse
		 * eye colour for the current light.
		 */
		private final boolean bright;

		Eyes(class_3883<T, M> ctx, class_2960 tex, boolean bright) {
			super(ctx);
			this.tex = tex;
			this.bright = bright;
		}

		@Override
		public void method_4199(class_4587 matrices, class_4597 consumers, int light, T e,
				float limbAngle, float limbDistance, float tickDelta, float animationProgress,
				float headYaw, float headPitch) {
			// Once healed the glowing eyes are gone.
			if (KevDeanForms.healed(e))
				return;
			// -1 has every bit set, which gives opaque white.
			int color = this.bright ? -1 : GlimpseRenderer.eyeColor(light);
			method_17165().method_2828(matrices,
					consumers.getBuffer(
							class_1921.method_23026(this.tex)),
					15728880, class_4608.field_21444,
					color);
		}
	}

	// The cutscene glow if there is one, otherwise the reunion glow.
	static final class Glow<T extends class_1308, M extends class_583<T>>
			extends class_3887<T, M> {
		Glow(class_3883<T, M> ctx) {
			super(ctx);
		}

		@Override
		public void method_4199(class_4587 matrices, class_4597 consumers, int light, T e,
				float limbAngle, float limbDistance, float tickDelta, float animationProgress,
				float headYaw, float headPitch) {
			// A zero result means no cutscene glow. The reunion flag is checked only in that case,
			// so at most one glow pass is drawn.
			int cg = KevDeanForms.glow(e, tickDelta);
			if (cg != 0) {
				method_17165().method_2828(matrices,
						consumers.getBuffer(
								class_1921.method_23026(GLOW)),
						15728880, class_4608.field_21444,
						cg);
				return;
			}
			if (e instanceof ReunionGlow g && g.reunionGlow())
				method_17165().method_2828(matrices,
						consumers.getBuffer(
								class_1921.method_23026(GLOW)),
						15728880, class_4608.field_21444,
						glowColor(animationProgress));
		}
	}

	// Kev walks on his own, or is carried by a player; switching between the
	// two is blended along an arc from where he was last drawn.
	static final class Kev extends Mob<KevEntity, LoreModels.Kev> {
		/**
		 * The eyes take their colour from the light (bright is false), unlike Dean and Kailan.
		 */
		Kev(class_5617.class_5618 ctx) {
			super(ctx, new LoreModels.Kev(ctx.method_32167(LoreModels.KEV)),
					KEV, KEV_EYES, false);
			KevDeanForms.init(ctx);
		}

		@Override
		public void method_4054(KevEntity e, float yaw, float tickDelta,
				class_4587 mtx, class_4597 vc, int light) {
			if (GlimpseRenderer.IrisShadow.active())
				return;
			var mc = net.minecraft.class_310.method_1551();
			float now = e.field_6012 + tickDelta;
			int mode = e.mode();
			net.minecraft.class_243 own = e.method_30950(tickDelta);
			// A mode change starts a blend from the last drawn position and scale.
			if (e.drawnMode == -9)
				e.drawnMode = mode;
			if (mode != e.drawnMode) {
				if (mode == 1 && e.drawnMode == 0)
					KevMotion.latched();
				e.blendFrom = e.lastDrawn != null ? e.lastDrawn : own;
				e.blendFromScale = e.lastScale;
				e.blendStart = now;
				// The blend kind encodes the pair of old and new modes. Going from mode 0 to 1
				// gives 1, and going from 1 to 2 gives 5.
				e.blendKind = e.drawnMode * 3 + mode;
				e.drawnMode = mode;
			}
			float span = KevMotion.span(e.blendKind);
			// k is the fraction of the blend elapsed, clamped to 0..1. With span 10 and 4 ticks
			// gone, k is 0.4. Without a start point, or with a zero span, the blend counts as
			// done.
			float k = e.blendFrom == null || span <= 0 ? 1
					: Math.min(1.0F, Math.max(0.0F, (now - e.blendStart) / span));
			var model = method_4038();
			float bodyNow = class_3532.method_17821(tickDelta, e.field_6220, e.field_6283);
			model.walked = Motion.update(e, own, bodyNow, now)[0];
			// The grips and ground are reset every frame, so a previous frame's hold never
			// lingers.
			model.gripL = model.gripR = null;
			model.ground = BodyPoser.Ground.FLAT;
			KevDeanForms.poseKev(model, e, tickDelta);
			float call = e.calling(tickDelta);
			float found = e.sinceFound(tickDelta);
			model.call = call;
			// The startle lasts only the first 14 ticks after he is found. A negative value from
			// sinceFound means not found, and then both startle and crouch are zero.
			model.startle = found >= 0 && found < 14 ? KevMotion.startle(found) : 0;
			model.crouch = found >= 0 ? KevMotion.crouch(found) : 0;
			model.leap = 0;
			// blending from the ground into mode 1: leap pose, crouch released early
			if (k < 1 && e.blendKind == 1) {
				model.leap = KevMotion.leapPose(k);
				// The crouch is gone by k = 0.25.
				model.crouch *= Math.max(0, 1 - k * 4);
			}

			net.minecraft.class_1297 c =
					mc.field_1687 == null ? null : mc.field_1687.method_8469(e.carrierId());
			// A nonzero mode counts as carried only if the carrier id resolves to a player in the
			// client world. Otherwise he is drawn at his own position, blending there if a blend
			// is still running.
			boolean carried = mode != 0 && c instanceof class_1657;
			if (!carried && !(k < 1)) {
				// on the ground, settled: only a hop lifts him
				float hop = found >= 0 ? KevMotion.hop(found) : 0;
				// Only a flat-footed Kev is fitted to the terrain; during a hop the ground stays
				// flat.
				if (hop <= 0.01F)
					model.ground = new RigWorld(e.method_37908(), own, bodyNow, 1, 1);
				// The last drawn spot includes the hop, so a blend that starts now begins exactly
				// where he was seen.
				e.lastDrawn = own.method_1031(0, hop, 0);
				e.lastScale = 1;
				if (KevDeanForms.draw(e, true, tickDelta, mtx, vc, light,
						() -> method_4038().method_2819(e, 0.0F, 0.0F,
								e.field_6012 + tickDelta, 0.0F, 0.0F),
						(buf, li) -> method_4038().method_2828(mtx, buf, li[0],
								class_4608.field_21444, li[1]), 1.0F))
					return;
				if (hop > 0) {
					mtx.method_22903();
					mtx.method_46416(0.0F, hop, 0.0F);
					super.method_4054(e, yaw, tickDelta, mtx, vc, light);
					mtx.method_22909();
					return;
				}
				super.method_4054(e, yaw, tickDelta, mtx, vc, light);
				return;
			}
			var pl = c instanceof class_1657 p ? p : null;
			boolean firstPerson = pl != null
					&& pl == mc.method_1560()
					&& mc.field_1690.method_31044().method_31034();
			// The facing yaw is his own when nobody carries him. On the shoulder or in first
			// person it is the carrier's own yaw; otherwise it is the carrier's interpolated body
			// yaw.
			float py = pl == null
					? e.method_5705(tickDelta)
					: (e.onShoulder() || firstPerson)
							? pl.method_5705(tickDelta)
							: class_3532.method_17821(tickDelta,
									pl.field_6220, pl.field_6283);
			net.minecraft.class_243 target = own;
			float scale = 1;
			if (carried) {
				// The carry spot depends on the mode, the yaw, the carrier's interpolated position
				// and whether the carrier is sneaking.
				target = KevEntity.spot(pl, mode, py,
						pl.method_30950(tickDelta), pl.method_18276());
				if (mode == 2) {
					scale = firstPerson ? KevMotion.SHOULDER_SCALE_FP : KevMotion.SHOULDER_SCALE;
					if (firstPerson)
						target = target.method_1019(
								KevMotion.firstPersonShoulder(py));
				} else if (call > 0) {
					// calling lifts him up in front of the carrier
					target = target.method_1019(
							KevMotion.callRise(py, call, firstPerson));
					// In first person, calling shrinks him as he rises. At call 1 the scale is
					// 0.78.
					if (firstPerson) scale = 1 - 0.22f * call;
				}
			}
			// in transit position and scale follow the arc from the blend start
			net.minecraft.class_243 at = target;
			if (k < 1) {
				at = KevMotion.arc(e.blendKind, e.blendFrom, target, pl, py,
						tickDelta, k);
				// The scale eases from the scale held when the blend began toward this frame's
				// target scale.
				scale = class_3532.method_16439(KevMotion.ease(k),
						e.blendFromScale, scale);
			}
			// in first person he is hidden once held, and whenever the arc
			// brings him too close to the camera
			boolean hidden = firstPerson && mode == 1 && k >= KevMotion.FP_HIDE_AT
					&& call <= 0.02f;
			// The test point is raised by 0.45 times the scale before its distance to the
			// carrier's camera position is measured.
			if (firstPerson && k < 1 && at
					.method_1031(0, 0.45 * scale, 0)
					.method_1022(pl.method_5836(tickDelta)) < KevMotion.FP_NEAR)
				hidden = true;
			// The position and scale are recorded even when hidden, so the next blend starts from
			// where he would have been.
			e.lastDrawn = at;
			e.lastScale = scale;
			if (hidden)
				return;
			// The stack is already at his own position, so only the offset to the drawn point is
			// applied.
			net.minecraft.class_243 off = at.method_1020(own);
			mtx.method_22903();
			mtx.method_22904(off.field_1352, off.field_1351, off.field_1350);
			if (scale != 1)
				mtx.method_22905(scale, scale, scale);
			// During a blend the yaw eases from his own toward the carrier's. When he is not
			// carried, his current body yaw is kept instead.
			float drawYaw = k < 1
					? class_3532.method_17821(KevMotion.ease(k),
							e.method_5705(tickDelta), py)
					: py;
			if (!carried)
				drawYaw = e.field_6283;
			// carried or in transit the body faces the blended yaw
			if (carried || k < 1) {
				// All four yaw fields are overwritten so that the base render, which interpolates
				// them, faces exactly drawYaw.
				e.field_6220 = drawYaw;
				e.field_6283 = drawYaw;
				e.field_6259 = drawYaw;
				e.field_6241 = drawYaw;
			}
			// held: the grips are fixed to points either side in front of the carrier
			if (carried && mode == 1 && pl != null) {
				RigWorld rw = new RigWorld(e.method_37908(), at, drawYaw, scale, 1);
				double r = Math.toRadians(py);
				// These vectors are built from the yaw in radians. At py 0, fwd is (0,0,1) and
				// right is (-1,0,0).
				net.minecraft.class_243 fwd =
						new net.minecraft.class_243(-Math.sin(r), 0, Math.cos(r));
				net.minecraft.class_243 right =
						new net.minecraft.class_243(-Math.cos(r), 0, -Math.sin(r));
				net.minecraft.class_243 top =
						pl.method_30950(tickDelta)
								.method_1031(0.0, pl.method_18276() ? 1.12 : 1.38, 0)
								.method_1019(fwd.method_1021(0.04));
				// The hands sit 0.27 to each side, converted into model space by the rig world at
				// his drawn spot, yaw and scale.
				model.gripR = rw.toModel(
						top.method_1019(right.method_1021(0.27)));
				model.gripL = rw.toModel(
						top.method_1019(right.method_1021(-0.27)));
			}
			super.method_4054(e, drawYaw, tickDelta, mtx, vc, light);
			mtx.method_22909();
		}
	}

	static final class Dean extends Mob<DeanEntity, LoreModels.Dean> {
		Dean(class_5617.class_5618 ctx) {
			super(ctx, new LoreModels.Dean(ctx.method_32167(LoreModels.DEAN)),
					DEAN, DEAN_EYES, true);
			// The healing layer is added after the eye and glow layers from the base constructor.
			method_4046(new Healing(this));
			KevDeanForms.init(ctx);
		}

		@Override
		public void method_4054(DeanEntity e, float yaw, float tickDelta,
				class_4587 mtx, class_4597 vc, int light) {
			if (GlimpseRenderer.IrisShadow.active())
				return;
			// The pose is set before draw() so that its own drawing and the normal render use the
			// same pose.
			KevDeanForms.poseDean(method_4038(), e, tickDelta);
			// draw() returns true when it has drawn him itself
			if (KevDeanForms.draw(e, false, tickDelta, mtx, vc, light,
					() -> method_4038().method_2819(e, 0.0F, 0.0F,
							e.field_6012 + tickDelta, 0.0F, 0.0F),
					(buf, li) -> method_4038().method_2828(mtx, buf, li[0],
							class_4608.field_21444, li[1]), DEAN_SCALE))
				return;
			super.method_4054(e, yaw, tickDelta, mtx, vc, light);
		}

		@Override
		protected void method_4042(DeanEntity entity, class_4587 matrices, float amount) {
			// Scaled down, lowered while kneeling, then placed in the crevice.
			matrices.method_22905(DEAN_SCALE, DEAN_SCALE, DEAN_SCALE);
			float drop = KevDeanForms.kneelDrop(entity, amount);
			// The translation comes after the scale, so the drop is divided by the scale to stay
			// in world units. A drop of 0.1 becomes about 0.107 model units.
			if (drop > 0)
				matrices.method_46416(0.0F, drop / DEAN_SCALE, 0.0F);
			crevice(entity, matrices, amount);
		}

		// Outside the cutscene: while leaving he is pushed back and tipped over,
		// while emerging he eases out of the pitched-in position.
		static void crevice(DeanEntity e, class_4587 matrices, float tickDelta) {
			// During the cutscene the scene controls him, so these crevice transforms are skipped.
			if (KevDeanForms.inScene(e))
				return;
			float leave = e.leaveProgress(tickDelta);
			if (leave > 0) {
				float k = leave * leave * leave; // accelerating
				// At leave 0.5, k is 0.125, so he is pushed about 0.153 model units back.
				matrices.method_46416(0.0F, 0.0F, 1.15F * k / DEAN_SCALE);
				// The tilt saturates early: it reaches its full 0.45 radians at leave 0.625, and
				// it is about 0.428 at leave 0.5.
				matrices.method_22907(class_7833.field_40714.rotation(
						0.45F * (float) Math.sin(class_3532.method_15363(leave * 1.6F, 0.0F, 1.0F)
								* 0.5D * Math.PI)));
				return;
			}
			float out = e.emergeProgress(tickDelta);
			// A fully emerged Dean gets no transform.
			if (out >= 1)
				return;
			float back = 1.0F - out;
			float ease = back * back * back;
			// At out 0.5, ease is 0.125, which gives about 0.127 units of push and a 0.075 radian
			// turn.
			matrices.method_46416(0.0F, 0.0F, 0.95F * ease / DEAN_SCALE);
			matrices.method_22907(class_7833.field_40716.rotation(0.60F * ease));
			// The sideways sway is 0 at both ends and peaks at 0.12 radians halfway out.
			matrices.method_22907(class_7833.field_40718.rotation(0.12F * (float) Math.sin(out * Math.PI)));
		}
	}

	// White healed overlay on Dean, fading in with the healing progress.
	static final class Healing extends class_3887<DeanEntity, LoreModels.Dean> {
		Healing(class_3883<DeanEntity, LoreModels.Dean> ctx) {
			super(ctx);
		}

		@Override
		public void method_4199(class_4587 matrices, class_4597 consumers, int light, DeanEntity e,
				float limbAngle, float limbDistance, float tickDelta, float animationProgress,
				float headYaw, float headPitch) {
			float k = KevDeanForms.healing(e, tickDelta);
			// Below 0.01 the overlay is skipped as invisible.
			if (k <= 0.01F)
				return;
			// k is clamped to 1 so the alpha never exceeds 255. At k 0.5, a is 128 and the colour
			// is 0x80FFFFFF.
			int a = Math.round(255 * Math.min(1.0F, k));
			method_17165().method_2828(matrices,
					consumers.getBuffer(
							class_1921.method_23580(KevDeanForms.DEAN_HEALED)),
					light, class_4608.field_21444, (a << 24) | 0xFFFFFF);
		}
	}

	static final class Kailan extends Mob<KailanEntity, LoreModels.Kailan> {
		Kailan(class_5617.class_5618 ctx) {
			// The eyes are bright white, and no renderer method is overridden beyond the shared
			// mob base.
			super(ctx, new LoreModels.Kailan(ctx.method_32167(LoreModels.KAILAN)),
					KAILAN, KAILAN_EYES, true);
		}
	}
}
