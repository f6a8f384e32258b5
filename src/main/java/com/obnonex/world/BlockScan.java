/*
 * Collects every position in an inclusive box, given by two corners in any order, whose block
 * state passes the predicate. It walks chunk columns, then 16-block sections, and reads single
 * blocks only where a section's palette holds a wanted state.
 */
package com.obnonex.world;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2791;
import net.minecraft.class_2806;
import net.minecraft.class_2826;

/**
 * Varre os blocos de um volume consultando primeiro o palete de cada secção: secções vazias, não
 * carregadas ou sem nenhum estado que interesse são puladas sem ler bloco a bloco.
 */
public final class BlockScan {

	private BlockScan() {}

	public static List<class_2338> matching(class_1937 world, class_2338 a, class_2338 b, Predicate<class_2680> want) {
		int x0 = Math.min(a.method_10263(), b.method_10263());
		int x1 = Math.max(a.method_10263(), b.method_10263());
		// Y is clamped to the world's height; a box wholly outside it leaves y0 > y1 and returns
		// empty.
		int y0 = Math.max(world.method_31607(), Math.min(a.method_10264(), b.method_10264()));
		int y1 = Math.min(world.method_31600() - 1, Math.max(a.method_10264(), b.method_10264()));
		int z0 = Math.min(a.method_10260(), b.method_10260());
		int z1 = Math.max(a.method_10260(), b.method_10260());
		List<class_2338> out = new ArrayList<>();
		if (y0 > y1) return out;

		// Shifting by 4 floors negative coordinates too: x = -1 falls in chunk -1.
		for (int cx = x0 >> 4; cx <= x1 >> 4; cx++)
			for (int cz = z0 >> 4; cz <= z1 >> 4; cz++) {
				// With false, chunks not already loaded come back null and are skipped.
				class_2791 chunk = world.method_8402(cx, cz, class_2806.field_12803, false);
				if (chunk == null) continue;

				for (int cy = y0 >> 4; cy <= y1 >> 4; cy++) {
					int sy = world.method_31603(cy);
					if (sy < 0 || sy >= chunk.method_12006().length) continue;

					class_2826 section = chunk.method_38259(sy);
					if (section == null || section.method_38292() || !section.method_19523(want)) continue;

					// The box is clipped to this section; x0 = 5 in chunk 0 gives 5..min(x1, 15).
					int bx0 = Math.max(x0, cx << 4);
					int bx1 = Math.min(x1, (cx << 4) + 15);
					int by0 = Math.max(y0, cy << 4);
					int by1 = Math.min(y1, (cy << 4) + 15);
					int bz0 = Math.max(z0, cz << 4);
					int bz1 = Math.min(z1, (cz << 4) + 15);

					// Masking with 15 gives local coordinates, so -1 maps to 15.
					for (int y = by0; y <= by1; y++)
						for (int z = bz0; z <= bz1; z++)
							for (int x = bx0; x <= bx1; x++)
								if (want.test(section.method_12254(x & 15, y & 15, z & 15)))
									out.add(new class_2338(x, y, z));
				}
			}
		return out;
	}
}
