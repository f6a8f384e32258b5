package com.obnonex.world;

import net.minecraft.class_18;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

/**
 * Registros por jogador guardados no overworld: um sub-compound por UUID.
 *
 * <p>Sem {@code DataFixer}.</p>
 */
public final class DisturbanceData extends class_18 {

	static final String NAME = "penumbra_disturbances";

	class_2487 players = new class_2487();

	/**
	 * There is no data fixer, so a change to the stored layout must be handled by read itself.
	 */
	static final class_18.class_8645<DisturbanceData> TYPE =
			new class_18.class_8645<>(DisturbanceData::new, DisturbanceData::read, null);

	static DisturbanceData read(class_2487 nbt, class_7225.class_7874 lookup) {
		DisturbanceData d = new DisturbanceData();
		// The stored "version" is never consulted here; every save is read the same way.
		d.players = nbt.method_10562("players");
		return d;
	}

	@Override
	public class_2487 method_75(class_2487 nbt, class_7225.class_7874 lookup) {
		nbt.method_10569("version", 1);
		nbt.method_10566("players", players.method_10553());
		return nbt;
	}

	static DisturbanceData get(MinecraftServer server) {
		class_3218 world = server.method_3847(class_1937.field_25179);
		return world.method_17983().method_17924(TYPE, NAME);
	}

	/** Cópia de todos os registros do mundo, {@code uuid → compound}. */
	public static class_2487 all(MinecraftServer server) {
		// Only copies leave this class, so edits by the caller reach the saved data only through
		// put.
		return get(server).players.method_10553();
	}

	public static class_2487 of(MinecraftServer server, String uuid) {
		return get(server).players.method_10562(uuid).method_10553();
	}

	/** Grava o registro do jogador; {@code null} ou vazio apaga o registro. */
	public static void put(MinecraftServer server, String uuid, class_2487 nbt) {
		DisturbanceData d = get(server);
		// Stores a copy, so later changes to the caller's compound are not saved.
		if (nbt != null && !nbt.method_33133()) d.players.method_10566(uuid, nbt.method_10553());
		else d.players.method_10551(uuid);
		// Marks the data dirty; without this the change would not be written on the next save.
		d.method_80();
	}
}
