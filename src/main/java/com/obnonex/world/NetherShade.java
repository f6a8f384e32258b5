package com.obnonex.world;

import com.obnonex.core.BlockProbe;
import com.obnonex.core.EnclosureLight;
import com.obnonex.core.LightMath;

import net.minecraft.class_1937;
import net.minecraft.class_2338;

/**
 * Sondagem e luz que levam o Nether em conta: lá a sondagem é envolvida por {@link EnclosureLight};
 * nas demais dimensões vale a sondagem direta do mundo.
 */
public final class NetherShade {

	/**
	 * A single probe is rebound on each call, so a BlockProbe returned by view reads whichever
	 * world was bound last.
	 */
	private final WorldProbe probe = new WorldProbe();
	private final EnclosureLight enclosure = new EnclosureLight();

	/** Se este mundo é o Nether. */
	public static boolean nether(class_1937 world) {
		return world != null && world.method_27983() == class_1937.field_25180;
	}

	/** O {@link BlockProbe} para este mundo, com o escurecimento do céu já calculado: envolvido por
	 * {@link EnclosureLight} no Nether, a sondagem direta fora dele. */
	public BlockProbe view(class_1937 world) {
		// The sky darkening is computed once per call and shared by every cell the probe reads.
		probe.bind(world, LightMath.skyDarkening(world.method_30274(1.0F), world.method_8430(1.0F),
				world.method_8478(1.0F)));
		return nether(world) ? enclosure.wrap(probe) : probe;
	}

	/** Fora do Nether, o nível de luz do próprio mundo; no Nether, a luz do recinto calculada por
	 * {@link EnclosureLight}, sem escurecimento do céu. */
	public int light(class_1937 world, class_2338 at) {
		if (!nether(world)) return world.method_22339(at);
		// Inside the Nether the enclosure light is calculated with no sky darkening.
		probe.bind(world, 0);
		return EnclosureLight.of(probe, at.method_10263(), at.method_10264(), at.method_10260());
	}
}
