package com.obnonex.world;

import com.obnonex.PenumbraMain;
import com.obnonex.core.GameMode;
import com.obnonex.core.HorrorProfile;
import com.obnonex.core.ModeChoice;
import com.obnonex.core.PenumbraDifficulty;
import com.obnonex.core.WorldDifficultyChoice;

import java.util.Locale;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_18;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

/**
 * Estado do Penumbra por mundo: dificuldade, modo de jogo e o estado do Survive, guardado no
 * overworld. Os valores resolvidos no boot ficam espelhados em campos estáticos.
 */
public final class PenumbraWorldData extends class_18 {

	static final String NAME = "penumbra_world";
	static final int DATA_VERSION = 1;

	/** A dificuldade do mundo; {@code null} até ser resolvida em {@link #of}. */
	PenumbraDifficulty difficulty;

	/** De onde veio {@link #difficulty}. */
	WorldDifficultyChoice.Source source = WorldDifficultyChoice.Source.DEFAULT;

	/** O modo de jogo deste mundo; {@code null} enquanto a escolha estiver pendente. */
	GameMode mode;

	/** O modo ainda espera a escolha do jogador. */
	boolean modePending;

	/** De onde veio {@link #mode}. */
	ModeChoice.Source modeSource = ModeChoice.Source.PENDING;

	/** Estado da sessão Survive deste mundo. */
	class_2487 survive = new class_2487();

	/**
	 * There is no data fixer; read has to accept every layout ever written.
	 */
	static final class_18.class_8645<PenumbraWorldData> TYPE =
			new class_18.class_8645<>(PenumbraWorldData::new, PenumbraWorldData::read, null);

	/** Espelho da dificuldade resolvida no boot. */
	private static volatile PenumbraDifficulty current;

	/** Espelho do modo resolvido no boot. */
	private static volatile GameMode currentMode;

	/** Espelho de {@link #modePending}. */
	private static volatile boolean pending;

	public PenumbraDifficulty difficulty() { return difficulty; }

	static PenumbraWorldData read(class_2487 nbt, class_7225.class_7874 lookup) {
		PenumbraWorldData d = new PenumbraWorldData();
		// An unknown id reads as null, and of then resolves the difficulty again.
		d.difficulty = nbt.method_10545("difficulty")
				? PenumbraDifficulty.parseOrNull(nbt.method_10558("difficulty")) : null;
		// The source is written in lowercase and matched ignoring case. A missing or unknown name
		// keeps DEFAULT.
		String from = nbt.method_10558("difficultySource");
		for (WorldDifficultyChoice.Source s : WorldDifficultyChoice.Source.values())
			if (s.name().equalsIgnoreCase(from)) d.source = s;
		d.mode = nbt.method_10545("mode")
				? GameMode.parseOrNull(nbt.method_10558("mode")) : null;
		// A missing key reads as false, which matches save writing the flag only when it is true.
		d.modePending = nbt.method_10577("modePending");
		d.survive = nbt.method_10562("survive");
		String ms = nbt.method_10558("modeSource");
		for (ModeChoice.Source s : ModeChoice.Source.values())
			if (s.name().equalsIgnoreCase(ms)) d.modeSource = s;
		return d;
	}

	@Override
	public class_2487 method_75(class_2487 nbt, class_7225.class_7874 lookup) {
		nbt.method_10569("version", DATA_VERSION);
		// The sources are written only together with their values, so a mode left null by a
		// pending choice also drops modeSource.
		if (difficulty != null) {
			nbt.method_10582("difficulty", difficulty.id());
			nbt.method_10582("difficultySource", source.name().toLowerCase(Locale.ROOT));
		}
		if (mode != null) {
			nbt.method_10582("mode", mode.id());
			nbt.method_10582("modeSource", modeSource.name().toLowerCase(Locale.ROOT));
		}
		if (modePending) nbt.method_10556("modePending", true);
		if (!survive.method_33133()) nbt.method_10566("survive", survive.method_10553());
		return nbt;
	}

	/** Os espelhos estáticos: subidos no boot e descartados ao parar, para não carregar os valores
	 * do último servidor. */
	public static void register() {
		// This fills the mirrors only after the server has started; before that, mode() and
		// current() return their fallbacks.
		ServerLifecycleEvents.SERVER_STARTED.register(server -> {
			// O MODO sobe antes da dificuldade: os dois leem o estado do overworld, e a resolução
			// do modo precisa saber se o mundo já tinha dificuldade gravada.
			resolveMode(server);
			// of returns the persisted difficulty, and only this assignment fills the mirror from
			// it.
			current = of(server);
		});
		// Reset on stop, so a world opened next does not inherit the previous world's values.
		ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
			current = null;
			currentMode = null;
			pending = false;
		});
	}

	static PenumbraWorldData get(MinecraftServer server) {
		class_3218 world = server.method_3847(class_1937.field_25179);
		return world.method_17983().method_17924(TYPE, NAME);
	}

	/**
	 * A dificuldade deste mundo, resolvida uma única vez na primeira chamada e persistida.
	 */
	public static PenumbraDifficulty of(MinecraftServer server) {
		PenumbraWorldData d = get(server);
		// The difficulty is resolved only when none is stored; later calls return it unchanged.
		if (d.difficulty == null) {
			String level = server.method_27728().method_150();
			WorldDifficultyChoice.Resolved r = WorldDifficultyChoice.resolve(null,
					WorldDifficultyChoice.take(level, System.currentTimeMillis()),
					PenumbraMain.config().defaultDifficulty());
			d.difficulty = r.difficulty();
			d.source = r.source();
			d.method_80();
			PenumbraMain.LOG.info("Penumbra: mundo \"{}\" com dificuldade {} ({})", level, d.difficulty.id(),
					r.source() == WorldDifficultyChoice.Source.CREATED ? "escolhida ao criar" : "padrão da config");
		}
		return d.difficulty;
	}

	/**
	 * Resolve o modo do mundo no boot e grava o resultado quando ele não veio do próprio save.
	 */
	static void resolveMode(MinecraftServer server) {
		PenumbraWorldData d = get(server);
		// mundo com dificuldade gravada e sem escolha pendente já foi jogado
		boolean old = d.difficulty != null && !d.modePending;
		ModeChoice.Resolved r = ModeChoice.atStart(d.mode, old, server.method_3816(),
				PenumbraMain.config().defaultMode());
		// A mode that came from the save is not written back.
		if (r.source() != ModeChoice.Source.SAVED) {
			// While pending, the stored mode is null, but the mirror below still gets r.mode().
			d.mode = r.pending() ? null : r.mode();
			d.modeSource = r.source();
			d.modePending = r.pending();
			d.method_80();
		}
		// The mirrors are refreshed on every start, whether or not anything was written.
		currentMode = r.mode();
		pending = r.pending();
		PenumbraMain.LOG.info("Penumbra: mundo \"{}\" no modo {} ({})", server.method_27728().method_150(),
				r.mode().id(), r.source().name().toLowerCase(Locale.ROOT));
	}

	/** Grava o modo escolhido e atualiza os espelhos estáticos. */
	public static void setMode(MinecraftServer server, GameMode mode, ModeChoice.Source source) {
		PenumbraWorldData d = get(server);
		d.mode = mode;
		d.modeSource = source;
		// Any explicit choice ends the pending state, both stored and mirrored.
		d.modePending = false;
		d.method_80();
		currentMode = mode;
		pending = false;
	}

	public static ModeChoice.Source modeSource(MinecraftServer server) { return get(server).modeSource; }

	/**
	 * Cópia do estado da sessão Survive deste mundo (vazio se ainda não houve uma).
	 */
	public static class_2487 survive(MinecraftServer server) {
		return get(server).survive.method_10553();
	}

	public static void setSurvive(MinecraftServer server, class_2487 nbt) {
		PenumbraWorldData d = get(server);
		// null clears the session state; otherwise a copy is stored.
		d.survive = nbt == null ? new class_2487() : nbt.method_10553();
		d.method_80();
	}

	/**
	 * O modo atual; {@code HISTORIA} enquanto nenhum foi resolvido.
	 */
	public static GameMode mode() {
		GameMode m = currentMode;
		return m != null ? m : GameMode.HISTORIA;
	}

	public static boolean story() { return mode().story(); }

	/** O mundo ainda espera a escolha do modo. */
	public static boolean choicePending() { return pending; }

	/** O perfil de horror do modo atual na dificuldade atual. */
	public static HorrorProfile profile() { return HorrorProfile.forMode(mode(), current()); }

	public static boolean shy() {
		return HorrorProfile.shy(mode(), current());
	}

	/** A dificuldade efetiva: a atual, ajustada pelo modo. */
	public static PenumbraDifficulty effective() { return mode().effective(current()); }

	/** Grava a dificuldade escolhida e atualiza o espelho. */
	public static void set(MinecraftServer server, PenumbraDifficulty difficulty) {
		PenumbraWorldData d = get(server);
		d.difficulty = difficulty;
		// Any difficulty set through here is recorded as SAVED, whatever the earlier source was.
		d.source = WorldDifficultyChoice.Source.SAVED;
		d.method_80();
		current = difficulty;
	}

	/**
	 * A dificuldade atual; fora de uma partida cai no padrão da config.
	 */
	public static PenumbraDifficulty current() {
		PenumbraDifficulty d = current;
		return d != null ? d : PenumbraMain.config().defaultDifficulty();
	}
}
