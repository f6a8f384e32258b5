package com.obnonex.world;

import com.obnonex.PenumbraMain;
import com.obnonex.core.GameMode;
import com.obnonex.core.ModeChoice;
import com.obnonex.core.PenumbraDifficulty;
import com.obnonex.core.lore.LoreState;
import com.obnonex.lore.LoreServer;
import com.obnonex.net.PenumbraPayloads;

import java.util.Locale;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Servidor do modo de jogo: a primeira entrada, o comando {@code /modo} e a
 * resincronização aos demais jogadores. O estado persistido em si é o {@code PenumbraWorldData}.
 */
public final class ModeServer {

	private ModeServer() {}

	public static void register() {
		// Runs for every join; whether the choice screen appears is decided in onJoin.
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> onJoin(handler.field_14140, server));

		ServerPlayNetworking.registerGlobalReceiver(PenumbraPayloads.ModeChoose.ID, (payload, context) -> {
			PenumbraPayloads.ModeChoose m = payload;
			class_3222 player = context.player();
			// mudar o modo é administrativo: sem operador (ou o dono do mundo) a escolha é recusada
			if (!allowed(player)) {
				PenumbraMain.LOG.warn("Penumbra: {} tentou escolher o modo sem permissão", player.method_5477().getString());
				return;
			}
			choose(player.method_5682(), GameMode.of(m.mode()), difficulty(m.difficulty()),
					ModeChoice.Source.CHOSEN, player.method_5477().getString());
		});
	}

	/** Quem pode mudar o modo: nível 2+ ou o dono do mundo. */
	static boolean allowed(class_3222 player) {
		// Level 2 is checked here; the world's owner passes even without it.
		return player.method_5687(2) || player.method_5682().method_19466(player.method_7334());
	}

	/** Dificuldade pelo ordinal vindo da rede; fora do intervalo, a dificuldade que já valia. */
	private static PenumbraDifficulty difficulty(int ordinal) {
		PenumbraDifficulty[] v = PenumbraDifficulty.values();
		// An ordinal of -1 or of values().length keeps the current difficulty instead of throwing.
		return ordinal >= 0 && ordinal < v.length ? v[ordinal] : PenumbraWorldData.current();
	}

	/**
	 * Na entrada do jogador decide entre assumir o modo História, pedir a tela de escolha ou só
	 * sincronizar o estado atual.
	 */
	static void onJoin(class_3222 player,
			MinecraftServer server) {
		LoreState state = LoreServer.state(player);
		boolean progress = ModeChoice.progress(state.introDone, state.stage.ordinal(),
				state.seen, state.pages, state.memories);
		// offer is only true while no choice is pending and the mode still comes from DEFAULT.
		boolean offer = server.method_3816()
				&& !PenumbraWorldData.choicePending()
				&& PenumbraWorldData.modeSource(server) == ModeChoice.Source.DEFAULT;
		switch (ModeChoice.onJoin(PenumbraWorldData.choicePending(), progress,
				server.method_19466(player.method_7334()),
				player.method_5687(2), offer)) {
			case ASSUME_STORY -> {
				PenumbraWorldData.setMode(server, GameMode.HISTORIA, ModeChoice.Source.LEGACY);
				PenumbraMain.LOG.info("Penumbra: mundo antigo com progresso de {}: modo História",
						player.method_5477().getString());
				// The mode belongs to the world, so every connected player is resynced, not only
				// the one joining.
				syncAll(server);
			}
			case ASK -> {
				send(player, true);
				PenumbraMain.LOG.info("Penumbra: primeira entrada de {}: tela de escolha do modo",
						player.method_5477().getString());
			}
			// sem tela de escolha: só o estado atual
			case NOTHING -> send(player, false);
		}
	}

	/**
	 * Grava a escolha (tela da primeira entrada, comando ou rede) e resincroniza todos os jogadores.
	 */
	public static void choose(MinecraftServer server, GameMode mode, PenumbraDifficulty difficulty,
			ModeChoice.Source source, String by) {
		// Both values are read before setMode, which clears the pending flag and replaces the
		// mode. Read afterwards, wasPending would always be false.
		boolean wasPending = PenumbraWorldData.choicePending();
		GameMode before = PenumbraWorldData.mode();
		PenumbraWorldData.setMode(server, mode, source);
		// sem dificuldade (null) mantém a atual
		if (difficulty != null && difficulty != PenumbraWorldData.current())
			PenumbraWorldData.set(server, difficulty);
		PenumbraMain.LOG.info("Penumbra: modo {} / dificuldade {} ({} por {})", mode.id(),
				PenumbraWorldData.current().id(), wasPending ? "escolhido na primeira entrada" : "mudado", by);
		// fora da primeira escolha, a lore é avisada da troca de modo
		if (before != mode && !wasPending) LoreServer.modeChanged(server, mode);
		syncAll(server);
	}

	/** Estado atual ao jogador, pedindo a tela de escolha quando cabe. */
	static void send(class_3222 player, boolean ask) {
		// Players whose client cannot receive the payload are skipped rather than sent to.
		if (!ServerPlayNetworking.canSend(player, PenumbraPayloads.ModeSync.ID)) return;
		ServerPlayNetworking.send(player, new PenumbraPayloads.ModeSync(
				PenumbraWorldData.mode().ordinal(), PenumbraWorldData.current().ordinal(), ask));
	}

	/** A todos os jogadores conectados: o modo é do mundo. */
	public static void syncAll(MinecraftServer server) {
		for (class_3222 p : server.method_3760().method_14571()) send(p, false);
	}

	/** {@code /modo [status | <modo> [dificuldade]]} */
	public static void command(class_3222 player, String arg, boolean allowed) {
		// A null or blank argument, or "status", shows the status. Other arguments are split on
		// runs of whitespace.
		String[] parts = arg == null || arg.isBlank() ? new String[0] : arg.trim().split("\\s+");
		if (parts.length == 0 || parts[0].equalsIgnoreCase("status")) {
			player.method_43496(class_2561.method_43469("penumbra.cmd.modo.status",
					class_2561.method_43471("penumbra.mode." + PenumbraWorldData.mode().id()),
					class_2561.method_43471("penumbra.menu.difficulty." + PenumbraWorldData.current().id()),
					PenumbraWorldData.profile().id(),
					PenumbraWorldData.choicePending() ? "pendente"
							: PenumbraWorldData.modeSource(player.method_5682()).name().toLowerCase(Locale.ROOT)));
			return;
		}

		GameMode mode = GameMode.parseOrNull(parts[0]);
		// sem dificuldade explícita mantém a atual: trocar de modo não desfaz uma calibragem feita
		PenumbraDifficulty difficulty = parts.length > 1 ? PenumbraDifficulty.parseOrNull(parts[1]) : null;
		// An unreadable difficulty rejects the whole command instead of being ignored.
		if (mode == null || (parts.length > 1 && difficulty == null)) {
			player.method_43496(class_2561.method_43471("penumbra.cmd.modo.usage").method_27692(class_124.field_1061));
			return;
		}

		// The usage check runs first, so malformed input gets the usage message even without
		// permission.
		if (!allowed) {
			player.method_43496(class_2561.method_43471("penumbra.cmd.lore.denied"));
			return;
		}
		choose(player.method_5682(), mode, difficulty, ModeChoice.Source.CHOSEN,
				player.method_5477().getString() + " (comando)");
		// An empty argument takes the status branch and prints the state after the change.
		command(player, "", true);
	}
}
