package com.obnonex.world;

import com.obnonex.core.BlockProbe;
import com.obnonex.core.LightMath;

import net.minecraft.class_1937;
import net.minecraft.class_1944;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2349;
import net.minecraft.class_2350;
import net.minecraft.class_2354;
import net.minecraft.class_2389;
import net.minecraft.class_2533;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_3481;
import net.minecraft.class_3486;
import net.minecraft.class_3610;
import net.minecraft.class_8923;

/**
 * {@link BlockProbe} sobre um mundo real: traduz estado de bloco, fluido e forma nos códigos
 * inteiros que {@code com.obnonex.core} usa.
 *
 * <p>Instância reutilizável: {@link #bind} troca o mundo e o escurecimento do céu, e as leituras
 * usam uma única posição mutável.</p>
 */
public final class WorldProbe implements BlockProbe {

	/**
	 * Every read reuses this mutable position, so a position from one call is overwritten by the
	 * next.
	 */
	private final class_2338.class_2339 pos = new class_2338.class_2339();
	private class_1937 world;
	private int skyDarkening;

	/** Aponta o sensor para este mundo; o escurecimento do céu vem calculado de fora, uma vez para
	 * todas as células. */
	public void bind(class_1937 world, int skyDarkening) {
		this.world = world;
		this.skyDarkening = skyDarkening;
	}

	@Override
	public int material(int x, int y, int z) {
		// fora da altura do mundo: abaixo conta como sólido, acima como vazio
		if (world.method_31601(y)) return y < world.method_31607() ? 1 : 0;

		class_2680 state = world.method_8320(pos.method_10103(x, y, z));
		if (state.method_26215()) return 0;

		// Fluids come first: lava gives 3, and water gives 2 only when the block is not solid.
		// Waterlogged solid blocks fall through to the checks below.
		class_3610 fluid = state.method_26227();
		if (!fluid.method_15769()) {
			if (fluid.method_15767(class_3486.field_15518)) return 3;
			if (fluid.method_15767(class_3486.field_15517) && !state.method_51366()) return 2;
		}

		// Order matters: a block that matches several checks gets the code of the first one.
		if (state.method_26164(class_3481.field_15503)) return 8;
		if (state.method_26164(class_3481.field_15475)) return 9;

		class_2248 block = state.method_26204();
		if (block == class_2246.field_37568 || block == class_2246.field_28108
				|| block == class_2246.field_37571 || block == class_2246.field_37570) return 6;
		if (block == class_2246.field_37569) return 7;
		if (block == class_2246.field_10167 || block == class_2246.field_10343) return 5;
		if (block == class_2246.field_10161 || block == class_2246.field_10620
				|| block == class_2246.field_10075 || block == class_2246.field_10132) return 4;

		// Any block not matched above gives 1 if solid and 0 otherwise.
		return state.method_51366() ? 1 : 0;
	}

	@Override
	public int sight(int x, int y, int z) {
		// 1 deixa a vista passar, 0 bloqueia; fora da altura do mundo, abaixo bloqueia e acima passa
		if (world.method_31601(y)) return y < world.method_31607() ? 0 : 1;

		class_2680 state = world.method_8320(pos.method_10103(x, y, z));
		if (state.method_26215()) return 1;
		if (state.method_26164(class_3481.field_15503)) return 4;

		class_2248 block = state.method_26204();
		// These block classes let sight through whatever their shape.
		if (block instanceof class_8923 || block instanceof class_2389 || block instanceof class_2354) return 1;

		// porta, alçapão ou portão aberto não bloqueia a vista
		if ((block instanceof class_2323 || block instanceof class_2533 || block instanceof class_2349)
				&& state.method_28498(class_2741.field_12537) && state.method_11654(class_2741.field_12537))
			return 1;

		class_3610 fluid = state.method_26227();
		// Lava blocks sight, but water does not stop it here; it is judged by its shape.
		if (!fluid.method_15769() && fluid.method_15767(class_3486.field_15518)) return 0;

		// pos still holds (x, y, z) from the block read above.
		class_265 shape = state.method_26220(world, pos);
		if (shape.method_1110()) return 1;
		// Vanilla shapes give: a carpet of height 0.0625 gives 5, a bottom slab of height 0.5
		// gives 2, a top slab with its floor at 0.5 gives 3, and a full block gives 0.
		double floor = shape.method_1091(class_2350.class_2351.field_11052);
		double height = shape.method_1105(class_2350.class_2351.field_11052);
		// formas baixas e formas elevadas do chão ganham códigos próprios pela altura
		if (height <= 0.2) return 5;
		if (height <= 0.55) return 2;
		if (floor >= 0.45) return 3;
		return 0;
	}

	@Override
	public int light(int x, int y, int z) {
		// The position is set again before each light lookup. The two light layers and the sky
		// darkening from bind are combined by LightMath.visible.
		return LightMath.visible(world.method_8314(class_1944.field_9282, pos.method_10103(x, y, z)),
				world.method_8314(class_1944.field_9284, pos.method_10103(x, y, z)), skyDarkening);
	}
}
