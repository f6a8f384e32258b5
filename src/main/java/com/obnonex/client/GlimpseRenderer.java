package com.obnonex.client;

import com.obnonex.core.DarkSight;
import com.obnonex.core.LightMath;
import com.obnonex.glimpse.GlimpseEntity;

import java.lang.reflect.Method;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_638;
import net.minecraft.class_7833;
import net.minecraft.class_897;

/**
 * Draws the glimpse: the procedural rig in its own texture, then the
 * {@code monsterRim} rim and the dark-sight silhouette, then the eyes. Also
 * holds the emissive colours the other monster renderers share, and the
 * shader-pack probe.
 */
final class GlimpseRenderer extends class_897<GlimpseEntity> {
	static final class_2960 TEXTURE = class_2960.method_60655("penumbra", "textures/entity/glimpse.png");
	/** The rim layer, drawn only when {@code monsterRim} is on. */
	static final class_2960 RIM = class_2960.method_60655("penumbra", "textures/entity/glimpse_rim.png");
	/** Emissive overlay: the eyes. */
	static final class_2960 EYES = class_2960.method_60655("penumbra", "textures/entity/glimpse_eyes.png");

	/** Cold pale rim and warm pale eyes, before the light scaling. */
	static final int RIM_RGB = 0xFFB4C2D8;
	static final int EYE_RGB = 0xFFFFF2E6;

	private final GlimpseModel model;

	GlimpseRenderer(class_5617.class_5618 ctx) {
		super(ctx);
		this.model = new GlimpseModel(ctx.method_32167(GlimpseModel.LAYER));
		this.field_4673 = 0F;
		this.field_4672 = 0F;
	}

	@Override
	public void method_3936(GlimpseEntity e, float yaw, float tickDelta, class_4587 matrices,
			class_4597 consumers, int light) {
		if (IrisShadow.active())
			return;
		float hl = DarkSightClient.of(e);
		float body = class_3532.method_17821(tickDelta, e.field_5982, e.method_36454());
		float t = e.field_6012 + tickDelta;
		matrices.method_22903();
		matrices.method_22907(class_7833.field_40716.rotationDegrees(180.0F - body));
		matrices.method_22905(-1.0F, -1.0F, 1.0F);
		matrices.method_46416(0.0F, -1.501F, 0.0F);
		this.model.method_2819(e, 0.0F, 0.0F, t, 0.0F, 0.0F);
		lean(e, tickDelta);

		this.model.method_2828(matrices, consumers.getBuffer(class_1921.method_23578(TEXTURE)),
				DarkSight.bodyLight(light, hl), class_4608.field_21444, -1);
		if (PenumbraClient.config().monsterRim) {
			// Rim light, boosted where it stands (a crevice), cooled by dark sight.
			this.model.method_2828(matrices, consumers.getBuffer(class_1921.method_23026(RIM)),
					15728880, class_4608.field_21444,
					DarkSight.coldRim(scaled(rimColor(light), e.rimBoost), hl));
			if (hl > 0.01F)
				this.model.method_2828(matrices, consumers.getBuffer(class_1921.method_23026(TEXTURE)),
						15728880, class_4608.field_21444, silhouette(hl));
		}
		this.model.method_2828(matrices, consumers.getBuffer(class_1921.method_23026(EYES)),
				15728880, class_4608.field_21444, scaled(eyeColor(light), DarkSight.eyeMul(hl)));
		matrices.method_22909();
		super.method_3936(e, yaw, tickDelta, matrices, consumers, light);
	}

	/**
	 * The lurking tilt: the pelvis rolls sideways by leanDeg toward the lean
	 * side while the legs stay planted; gone while it walks, hangs or perches.
	 */
	private void lean(GlimpseEntity e, float tickDelta) {
		if (e.hanging() || e.crevice())
			return;
		float a = e.lean() * (float) Math.toRadians(e.leanDeg()) * (1.0F - e.gaitAmount(tickDelta));
		this.model.part("hips").field_3674 += a;
		this.model.part("right_leg").field_3674 -= a;
		this.model.part("left_leg").field_3674 -= a;
	}

	@Override
	public class_2960 method_3931(GlimpseEntity entity) {
		return TEXTURE;
	}

	/** Light 0..1 as the eye sees it: block light, or sky light minus the night's darkening. */
	static float seen(int light) {
		class_638 w = class_310.method_1551().field_1687;
		int dark = w == null ? 0 : LightMath.skyDarkening(w.method_30274(1.0F), w.method_8430(1.0F), w.method_8478(1.0F));
		return LightMath.visible((light & 0xFFFF) >> 4, light >> 20 & 15, dark) / 15.0F;
	}

	/** Rim colour: faint in the light, full in the dark. */
	static int rimColor(int light) {
		return scaled(RIM_RGB, 0.3F + 0.7F * (1.0F - seen(light)));
	}

	/** Eye colour: dimmed in the light so they only burn in the dark. */
	static int eyeColor(int light) {
		return scaled(EYE_RGB, 0.45F + 0.55F * (1.0F - seen(light)));
	}

	/** Scales the RGB of an ARGB colour by k (clamped), keeping its alpha. */
	static int scaled(int argb, float k) {
		k = Math.max(0.0F, k);
		int r = Math.min(255, Math.round((argb >> 16 & 255) * k));
		int g = Math.min(255, Math.round((argb >> 8 & 255) * k));
		int b = Math.min(255, Math.round((argb & 255) * k));
		return (argb & 0xFF000000) | r << 16 | g << 8 | b;
	}

	/** Dark-sight silhouette colour for a dark-sight amount. */
	static int silhouette(float e) {
		return DarkSight.silhouette(e);
	}

	/**
	 * Shader-pack probe. No shader mod is a dependency: Iris is found by its
	 * mod id and its public API is called by reflection; without it both
	 * answers are false.
	 */
	static final class IrisShadow {
		private IrisShadow() {
		}

		private static boolean looked;
		private static Object api;
		private static Method shadowPass, packInUse;

		/** True while a shader pack renders its shadow map (entities are skipped). */
		static boolean active() {
			return ask(shadowPass);
		}

		/** True while a shader pack is in use. */
		static boolean shaders() {
			return ask(packInUse);
		}

		private static boolean ask(Method m) {
			find();
			if (api == null)
				return false;
			try {
				return (Boolean) m.invoke(api);
			} catch (ReflectiveOperationException | RuntimeException ex) {
				api = null;
				return false;
			}
		}

		private static void find() {
			if (looked)
				return;
			looked = true;
			if (!FabricLoader.getInstance().isModLoaded("iris"))
				return;
			try {
				Class<?> c = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
				shadowPass = c.getMethod("isRenderingShadowPass");
				packInUse = c.getMethod("isShaderPackInUse");
				api = c.getMethod("getInstance").invoke(null);
			} catch (ReflectiveOperationException | LinkageError ex) {
				api = null;
			}
		}
	}
}
