package com.obnonex.glimpse;

import com.obnonex.PenumbraMain;
import com.obnonex.core.BlockProbe;
import com.obnonex.core.DreadKind;
import com.obnonex.core.EnvContext;
import com.obnonex.core.FearDirector;
import com.obnonex.core.GlimpseDirector;
import com.obnonex.core.PenumbraConfig;
import com.obnonex.core.SanityHooks;
import com.obnonex.core.TomActs;
import com.obnonex.core.TomMomentSpots;
import com.obnonex.core.TomMoments;
import com.obnonex.crawler.CrawlerServer;
import com.obnonex.director.DreadDirector;
import com.obnonex.director.FearServer;
import com.obnonex.director.HorrorFxServer;
import com.obnonex.director.JumpscareServer;
import com.obnonex.director.PerfServer;
import com.obnonex.director.TomHomeServer;
import com.obnonex.director.UnexpectedServer;
import com.obnonex.lore.LoreServer;
import com.obnonex.net.PenumbraPayloads;
import com.obnonex.sanity.SanityServer;
import com.obnonex.world.NetherShade;
import com.obnonex.world.PenumbraWorldData;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1646;
import net.minecraft.class_1714;
import net.minecraft.class_1720;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2756;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Server side of Tom's glimpses. Keeps a {@link GlimpseDirector} per player,
 * gathers that player's situation (sanity, effective difficulty, time of day,
 * light, sky access, villagers, lore state) every {@link #CHECK_TICKS} ticks and
 * sends cues to the client. The client answers with a
 * {@link PenumbraPayloads.GlimpseResult}, which feeds the director's escalation
 * and applies the sanity consequence server-side.
 */
public final class GlimpseServer {

	/** Re-evaluate every 40 ticks, staggered per player by entity id. */
	static final int CHECK_TICKS = 40;

	/** How long a sent moment holds the floor, in seconds. */
	static final double MOMENT_WAIT = 65.0;

	/** How long a sent act holds the floor, in seconds. */
	static final double ACT_WAIT = 100.0;

	/**
	 * Per-player glimpse state. pendingId is -1 while no reply is awaited; nextId starts at 1 and
	 * only grows, so a cue id is never -1 and a reply to an old cue cannot match a later one.
	 */
	static final class State {
		final GlimpseDirector director;
		final GlimpseDirector.Inputs in = new GlimpseDirector.Inputs();
		int nextId = 1;
		/**
		 * Cleared to -1 as soon as a matching reply arrives, so a repeated packet with the same id
		 * is dropped.
		 */
		int pendingId = -1;
		/**
		 * Passed to FearServer.onGlimpse for plain glimpses. It is true for cues forced by the
		 * fear director or sent as acts, and false for the director's own checks and commands.
		 */
		boolean byDirector;
		/** The special moment in flight, else null. */
		TomMoments.Moment special;
		/** The spot memory behind the situational specials. */
		final TomMomentSpots spots;
		/**
		 * A deadline in now() seconds. onTick skips the player until it passes, and ready()
		 * refuses before it. A result resets it to 0.
		 */
		double momentUntil;
		/** The act in flight, or null for a plain glimpse. */
		TomActs.Act act;
		// The act in flight was sent as a special moment.
		boolean actSpecial;
		// The act in flight spent a jumpscare charge; a miss refunds it.
		boolean actJump;

		/**
		 * The director and the spot memory share one Random seeded from RND, so each player draws
		 * from their own stream.
		 */
		State(Random rnd) {
			this.director = new GlimpseDirector(rnd);
			this.spots = new TomMomentSpots(rnd);
		}
	}

	/**
	 * Entries are created lazily by state(), removed on disconnect and cleared at server stop.
	 */
	private static final Map<UUID, State> STATES = new HashMap<>();
	private static final Random RND = new Random();

	private static final NetherShade SHADE = new NetherShade();

	/**
	 * Counts end-of-tick calls and is never reset. now() divides by 20, so tick 1200 gives 60.0 s.
	 */
	private static long tick;

	private GlimpseServer() {
	}

	public static void register() {
		ServerTickEvents.END_SERVER_TICK.register(PerfServer.wrap("GlimpseServer", GlimpseServer::onTick));

		// A reconnecting player gets a fresh State with pendingId -1, so replies to cues sent
		// before the disconnect are ignored.
		ServerPlayConnectionEvents.DISCONNECT.register((handler, eserver) -> STATES.remove(handler.field_14140.method_5667()));
		ServerLifecycleEvents.SERVER_STOPPING.register(eserver -> STATES.clear());

		// A sanity hook boosts this player's director.
		SanityHooks.registerServer((uuid, sanity, band, monster) -> {
			State state = STATES.get(uuid);
			if (state != null) {
				state.director.boost(now());
			}
		});

		// The arriving result feeds the director's escalation and applies the
		// penalty — but only for a reply matching the last cue (no double penalty
		// on a stale or repeated packet).
		ServerPlayNetworking.registerGlobalReceiver(PenumbraPayloads.GlimpseResult.ID, (payload, ctx) -> {
			class_3222 player = ctx.player();
			State state = STATES.get(player.method_5667());
			// A reply is ignored when the ids don't match, and also when no State exists.
			if (state == null || payload.id() != state.pendingId) {
				return;
			}
			state.pendingId = -1;
			// Re-read the situation at reply time.
			gather(player, state.in);
			GlimpseDirector.Outcome outcome = GlimpseDirector.Outcome.of(payload.outcome());
			state.director.outcome(now(), outcome, state.in);
			// Nothing could be placed, so the cost goes back.
			if (outcome == GlimpseDirector.Outcome.NO_SPOT) {
				DreadDirector.refund(player, "Tom sem lugar");
			}
			if (state.act != null) {
				TomActs.Act act = state.act;
				state.act = null;
				// Read before the flag is cleared below, because it also gates
				// DreadDirector.onSeen.
				boolean jumped = state.actJump;
				// A missed act does not keep the spent jumpscare.
				if (jumped && outcome != GlimpseDirector.Outcome.SEEN) {
					JumpscareServer.refund(player);
				}
				state.actJump = false;
				// Home-arc bookkeeping: only a watched beat is "seen".
				if (act.home()) {
					TomHomeServer.onResult(player, act, outcome == GlimpseDirector.Outcome.SEEN);
				}
				state.momentUntil = 0;
				state.special = null;
				log(player, "ato %s: %s", act.pt,
						outcome == GlimpseDirector.Outcome.SEEN ? "VISTO" : outcome.name().toLowerCase(Locale.ROOT));
				if (state.actSpecial) {
					FearServer.onSpecialAct(player, act, outcome);
				} else {
					FearServer.onGlimpse(player, outcome, true);
				}
				// A strong act multiplies the loss by 1.5, so a loss of 4 becomes 6.
				SanityServer.lose(player, GlimpseDirector.sanityLoss(outcome, state.in.difficulty, RND)
						* (act.strong() ? 1.5 : 1.0));
				// An act that ended in a jumpscare is not also reported as seen to the dread
				// director.
				if (outcome == GlimpseDirector.Outcome.SEEN && !jumped) {
					DreadDirector.onSeen(player, "tom (" + act.id() + ")");
				}
				if (outcome == GlimpseDirector.Outcome.SEEN) {
					CrawlerServer.onGlimpseSeen(player);
					UnexpectedServer.onScare(player, act.strong());
					HorrorFxServer.sendTension(player, act.strong() ? 1.0f : 0.7f);
				}
				// Returning here keeps an act from also running the plain-glimpse bookkeeping
				// below.
				return;
			}
			if (state.special != null) {
				FearServer.onSpecial(player, state.special, outcome);
			} else {
				FearServer.onGlimpse(player, outcome, state.byDirector);
			}
			state.special = null;
			state.momentUntil = 0;
			SanityServer.lose(player, GlimpseDirector.sanityLoss(outcome, state.in.difficulty, RND));
			if (outcome == GlimpseDirector.Outcome.SEEN) {
				DreadDirector.onSeen(player, "tom (relance)");
			}
			if (outcome == GlimpseDirector.Outcome.SEEN) {
				CrawlerServer.onGlimpseSeen(player);
			}
		});

		// Commands: 2 reports the server's view to anyone; everything else needs
		// permission level 2 or the host. 3/4/5 send a fixed cue kind, 100 and up
		// force an exact act.
		ServerPlayNetworking.registerGlobalReceiver(PenumbraPayloads.GlimpseCommand.ID, (payload, ctx) -> {
			class_3222 player = ctx.player();
			// This creates a State even for the report-only command.
			State state = state(player);
			gather(player, state.in);
			if (payload.action() == PenumbraPayloads.GlimpseCommand.DEBUG) {
				player.method_43496(class_2561.method_43469("penumbra.cmd.glimpse.server",
						state.director.describe(now(), state.in), EnvContext.describe(state.in.contextFlags),
						state.in.playerLight));
				return;
			}
			// The permission check comes after DEBUG, so reporting stays open to everyone.
			if (!player.method_5687(2) && !ctx.server().method_19466(player.method_7334())) {
				player.method_43496(class_2561.method_43471("penumbra.cmd.glimpse.denied"));
				return;
			}
			// A debug command only works while the haunting is active.
			if (!LoreServer.hauntedByTomAndGuilberte(player)) {
				player.method_43496(class_2561.method_43471("penumbra.cmd.glimpse.gone"));
				return;
			}
			// >= 100 picks an exact act by its index.
			if (payload.action() >= PenumbraPayloads.GlimpseCommand.FORCE_ACT) {
				TomActs.Act[] acts = TomActs.Act.values();
				int idx = payload.action() - PenumbraPayloads.GlimpseCommand.FORCE_ACT;
				// action is at least FORCE_ACT, so idx is never negative. An index past the last
				// act is silently ignored. With FORCE_ACT at 100, action 103 picks values()[3].
				if (idx < acts.length) {
					sendAct(player, state, acts[idx], true, 1, null, false, "comando");
				}
				return;
			}
			// The director is marked as forced before the switch, even for the fixed kinds 3/4/5.
			GlimpseDirector.Decision decision = state.director.force(now(), state.in,
					payload.action() == PenumbraPayloads.GlimpseCommand.FORCE_SOUND);
			state.byDirector = false;
			state.special = null;
			// Commands 3, 4 and 5 send one specific cue kind; the rest go through the director's decision.
			int call = switch (payload.action()) {
				case PenumbraPayloads.GlimpseCommand.FORCE_ABOVE -> PenumbraPayloads.GlimpseCue.ABOVE;
				case PenumbraPayloads.GlimpseCommand.FORCE_BEHIND -> PenumbraPayloads.GlimpseCue.BEHIND;
				case PenumbraPayloads.GlimpseCommand.FORCE_CREVICE -> PenumbraPayloads.GlimpseCue.CREVICE;
				default -> -1;
			};
			if (call >= 0) {
				sendKind(player, state, call, true);
				// Only the fixed kinds hold the floor here. A forced director decision never
				// becomes a Nether moment, because send() is called with forced true.
				state.momentUntil = now() + MOMENT_WAIT;
			} else {
				send(player, state, decision, true);
			}
		});
	}

	/** Sends a strong scare act drawn for the player's situation, if they are ready. */
	public static boolean watch(class_3222 player) {
		return scareAct(player, null, null);
	}

	// Whether this player can take a scare right now.
	public static boolean ready(class_3222 player) {
		// This is checked before state(), so a player without the cue channel gets no State from
		// this call.
		if (!ServerPlayNetworking.canSend(player, PenumbraPayloads.GlimpseCue.ID)) {
			return false;
		}
		State state = state(player);
		gather(player, state.in);
		return state.in.enabled && !state.director.pending(now()) && now() >= state.momentUntil
				&& state.act == null;
	}

	/**
	 * A scare act: [act], or a strong one drawn for the situation when null;
	 * [anchor] optionally fixes where it happens. Returns false when the player
	 * is not ready.
	 */
	public static boolean scareAct(class_3222 player, TomActs.Act act, class_2338 anchor) {
		// Readiness is checked first, so a refusal draws nothing and sends nothing.
		if (!ready(player)) {
			return false;
		}
		State state = state(player);
		TomActs.Act pick = act != null ? act : TomActs.chooseStrong(PenumbraWorldData.profile(),
				situation(player), RND);
		sendAct(player, state, pick, false, 0, anchor, false, "diretor de sustos");
		return true;
	}

	/**
	 * A home-arc act: [act] at [anchor], allowed anywhere, optionally ending in a
	 * jumpscare. Refusal spends nothing.
	 */
	public static boolean homeAct(class_3222 player, TomActs.Act act, class_2338 anchor,
			boolean jump, String why) {
		if (!ready(player)) {
			return false;
		}
		// Flag 1 lets a home act happen anywhere. Flag 16 makes sendAct spend a jumpscare charge;
		// since ready() is checked first, a refusal spends nothing.
		sendAct(player, state(player), act, false, 1 | (jump ? 16 : 0),
				anchor, false, why);
		return true;
	}

	// Cue flags: 1 any place, 2 anchored, 4 not shy, 8 story off, 16 ends in a jumpscare.
	static void sendAct(class_3222 player, State state, TomActs.Act act,
			boolean force, int flags, class_2338 anchor, boolean special, String why) {
		// Returning here comes before any jumpscare charge is spent or any state is changed.
		if (!ServerPlayNetworking.canSend(player, PenumbraPayloads.GlimpseCue.ID)) {
			return;
		}
		// Home acts get their anchor from the home arc unless one was given.
		if (act.home() && anchor == null) {
			anchor = TomHomeServer.anchorFor(player, act);
		}
		// The Base act is anchored near the player's spawn point.
		if (act == TomActs.Act.BASE && anchor == null) {
			anchor = baseAnchor(player);
		}
		// Without a known Base it falls back to a creep.
		if (act == TomActs.Act.BASE && anchor == null) {
			act = TomActs.Act.CREEP;
		}
		// Flag 2 marks whether the packed long in the cue carries an anchor.
		if (anchor != null) {
			flags |= 2;
		}
		if (!PenumbraWorldData.shy()) {
			flags |= 4;
		}
		if (!PenumbraWorldData.story()) {
			flags |= 8;
		}
		if (FearServer.insist(player)) {
			flags |= 1;
		}
		// A requested jumpscare spends a charge; a forced act that can end in one gets the flag.
		state.actJump = false;
		// 0x10 is flag 16. A caller's request spends a charge and sets actJump. A forced act only
		// gains the flag: no charge is spent, so no refund is due on a miss.
		if ((flags & 0x10) != 0) {
			state.actJump = true;
			JumpscareServer.spend(player);
		} else if (force && JumpscareServer.enabled() && TomActs.endsInJump(act, flags | 0x10)) {
			flags |= 0x10;
		}
		state.director.force(now(), state.in, false);
		state.byDirector = true;
		state.special = null;
		state.act = act;
		state.actSpecial = special;
		// pendingId is set before the packet goes out, so the reply can match it.
		state.pendingId = state.nextId++;
		// Acts hold the floor for 100 s against 65 s for moments. A result clears the hold early.
		state.momentUntil = now() + ACT_WAIT;
		ServerPlayNetworking.send(player, new PenumbraPayloads.GlimpseCue(state.pendingId,
				act.cueKind(), force, flags, anchor == null ? 0L : anchor.method_10063()));
		// The act's light cue goes out when forced or when the dread director allows a prelude.
		String lights = TomActs.lightCue(act);
		if (lights != null && (force || DreadDirector.prelude(player))) {
			HorrorFxServer.send(player, lights, TomActs.lightCueIntensity(act));
		}
		log(player, "ato pedido: %s (%s%s%s%s%s)", act.pt, why,
				(flags & 4) != 0 ? ", sem timidez" : "",
				(flags & 0x10) != 0 ? ", termina em jumpscare" : "",
				(flags & 8) != 0 ? ", S\u00f3 Terror: sem fala" : "",
				(flags & 1) != 0 ? ", qualquer lugar" : "");
	}

	/** Logs a formatted line tagged with the player's name. */
	static void log(class_3222 player, String fmt, Object... args) {
		PenumbraMain.LOG.info("Penumbra[tom] {} {}", player.method_5477().getString(),
				String.format(Locale.ROOT, fmt, args));
	}

	static TomActs.Situation situation(class_3222 player) {
		class_3218 world = player.method_51469();
		class_2338 eye = class_2338.method_49638(player.method_33571());
		boolean sky = world.method_8597().comp_642();
		TomActs.Situation sit = new TomActs.Situation();
		// Night and cave only count in a world where method_8597().comp_642() is true. Dark means
		// light 7 or less at the eye block.
		sit.night = sky && world.method_23886();
		sit.dark = world.method_22339(eye) <= 7;
		sit.cave = sky && !world.method_8311(eye) && player.method_23318() < world.method_8615() - 8;
		class_2338 bed = player.method_26280();
		boolean home = bed != null && player.method_26281() == world.method_27983();
		// Squared distances are used, so 2304 means within 48 blocks and 4096 within 64. Both
		// require the spawn point to be in the player's current world.
		sit.nearBase = home && bed.method_10262(player.method_24515()) <= 48 * 48;
		sit.baseAnchor = home && bed.method_10262(player.method_24515()) <= 64 * 64;
		return sit;
	}

	/** A block near the Base to place acts at; null when none is known, too far or not loaded. */
	static class_2338 baseAnchor(class_3222 player) {
		class_3218 world = player.method_51469();
		class_2338 bed = player.method_26280();
		// 6400 is 80 squared. The spawn point must also be loaded before blocks around it are
		// read.
		if (bed == null || player.method_26281() != world.method_27983()
				|| bed.method_10262(player.method_24515()) > 80 * 80 || !world.method_22340(bed)) {
			return null;
		}
		class_2338 door = null;
		double best = Double.MAX_VALUE;
		// Prefer the nearest door (its lower half) around the spawn point; fall back to the spawn point itself.
		for (class_2338 p : class_2338.method_10097(bed.method_10069(-8, -3, -8), bed.method_10069(8, 3, 8))) {
			class_2680 st = world.method_8320(p);
			if (st.method_26204() instanceof class_2323
					&& st.method_11654(class_2323.field_10946) == class_2756.field_12607) {
				double d = p.method_10262(bed);
				if (d < best) {
					best = d;
					door = p.method_10062();
				}
			}
		}
		return door != null ? door : bed;
	}

	static double now() {
		return tick / 20.0;
	}

	static State state(class_3222 player) {
		// Each new State draws its seed from the shared RND.
		return STATES.computeIfAbsent(player.method_5667(), u -> new State(new Random(RND.nextLong())));
	}

	private static void onTick(MinecraftServer server) {
		tick++;
		for (class_3222 player : server.method_3760().method_14571()) {
			// An offset of id & 31 (0..31) spreads players over the 40-tick period. Id 37 gives 5,
			// so the check runs at ticks 35, 75, 115 and so on.
			if ((tick + (player.method_5628() & 31)) % CHECK_TICKS != 0) {
				continue;
			}
			if (!ServerPlayNetworking.canSend(player, PenumbraPayloads.GlimpseCue.ID)) {
				continue;
			}
			State state = state(player);
			if (now() < state.momentUntil) {
				continue; // a moment or act still holds the floor
			}
			gather(player, state.in);
			// This only asks whether a sighting may be afforded; the cost is charged by a later
			// request.
			boolean sighting = DreadDirector.may(player, DreadKind.SIGHTING, DreadKind.SIGHTING.cost,
					"tom_relance");

			// A due special moment goes first; when none fits, a strong act is
			// sent as the special instead.
			if (sighting && state.in.enabled && !state.director.pending(now())
					&& FearServer.specialDue(player, false)) {
				TomMoments.Inputs place = place(player, state);
				TomMoments.Moment special = FearServer.specialCall(player, place);
				if (special != null && DreadDirector.request(player, DreadKind.SIGHTING, DreadKind.SIGHTING.cost,
						"tom_" + special.name().toLowerCase(Locale.ROOT))) {
					state.director.force(now(), state.in, false);
					state.byDirector = true;
					state.special = special;
					state.act = null;
					sendKind(player, state, special.cueKind(), false);
					state.momentUntil = now() + MOMENT_WAIT;
					continue;
				}
				TomActs.Act strong = TomActs.chooseStrong(PenumbraWorldData.profile(),
						situation(player), RND);
				// A strong act replaces the moment only when no moment fitted. If a moment fitted
				// but its request was refused, this falls through to the fear director.
				if (special == null && FearServer.specialDue(player, false)
						&& DreadDirector.request(player, DreadKind.SIGHTING, DreadKind.SIGHTING.cost,
						"tom_" + strong.id())) {
					FearServer.specialAct(player, strong, TomMoments.describe(place));
					sendAct(player, state, strong, false,
							0, null, true, "momento especial");
					continue;
				}
			}

			// The fear director may veto this check or force a glimpse.
			FearDirector.GlimpseCall call = FearServer.glimpseCall(player,
					state.director.pending(now()) || !state.in.enabled);
			if (call == FearDirector.GlimpseCall.VETO) {
				continue;
			}
			// A FORCE while glimpses are disabled falls through to the director's own check.
			if (call == FearDirector.GlimpseCall.FORCE && state.in.enabled) {
				// In the Nether no act is drawn; a plain glimpse goes out instead.
				TomActs.Act act = NetherShade.nether(player.method_37908()) ? null
						: TomActs.choose(PenumbraWorldData.profile(), situation(player), RND);
				// During a reckoning hunt the warning goes out as a zero-cost STORY request, and
				// its answer is not checked. The sighting budget is then not consulted.
				if (FearServer.reckoningHunt(player)) {
					DreadDirector.request(player, DreadKind.STORY, 0.0, "tom_aviso_reencontro");
				} else if (!sighting || !DreadDirector.request(player,
						DreadKind.SIGHTING, DreadKind.SIGHTING.cost, act != null ? "tom_" + act.id() : "tom_relance")) {
					continue; // the dread director refused the sighting
				}
				if (act != null) {
					sendAct(player, state, act, false, 0, null, false,
							"relance devido");
				} else {
					state.director.force(now(), state.in, false);
					state.byDirector = true;
					send(player, state, GlimpseDirector.Decision.VISUAL, false);
				}
				continue;
			}
			// Sounds are charged to the PRESENCE budget and images to SIGHTING. A refusal cancels
			// the cue.
			GlimpseDirector.Decision decision = state.director.check(now(), state.in);
			if (decision != GlimpseDirector.Decision.NONE
					&& !DreadDirector.request(player,
						decision == GlimpseDirector.Decision.SOUND ? DreadKind.PRESENCE : DreadKind.SIGHTING,
						decision == GlimpseDirector.Decision.SOUND ? DreadKind.PRESENCE.cost : DreadKind.SIGHTING.cost,
						decision == GlimpseDirector.Decision.SOUND ? "tom_som" : "tom_relance")) {
				decision = GlimpseDirector.Decision.NONE;
			}
			if (decision != GlimpseDirector.Decision.NONE) {
				state.byDirector = false;
				send(player, state, decision, false);
			}
		}
	}

	/**
	 * Clears any special or act, so a reply is handled as a plain glimpse. Only the Nether branch
	 * sets a floor hold.
	 */
	private static void send(class_3222 player, State state, GlimpseDirector.Decision decision, boolean forced) {
		state.special = null;
		state.act = null;
		int call = decision == GlimpseDirector.Decision.SOUND
				? PenumbraPayloads.GlimpseCue.SOUND : PenumbraPayloads.GlimpseCue.VISUAL;
		// In the Nether an unforced image becomes a Nether moment chosen by the
		// spots around the player (ceiling, crevice).
		if (call == PenumbraPayloads.GlimpseCue.VISUAL && !forced
				&& NetherShade.nether(player.method_37908())) {
			TomMoments.Inputs place = place(player, state);
			call = TomMoments.netherKind(place.ceiling, place.crevice, RND).cueKind();
			sendKind(player, state, call, forced);
			state.momentUntil = now() + MOMENT_WAIT;
			return;
		}
		sendKind(player, state, call, forced);
	}

	private static void sendKind(class_3222 player, State state, int kind, boolean forced) {
		if (!ServerPlayNetworking.canSend(player, PenumbraPayloads.GlimpseCue.ID)) {
			return;
		}
		// When the channel is closed, pendingId keeps its previous value.
		state.pendingId = state.nextId++;
		ServerPlayNetworking.send(player, new PenumbraPayloads.GlimpseCue(state.pendingId, kind, forced));
	}

	static boolean atStation(class_3222 player) {
		return player.field_7512 instanceof class_1714
				|| player.field_7512 instanceof class_1720;
	}

	/** The block view the spots are probed through. */
	static BlockProbe probe(class_3218 world) {
		return SHADE.view(world);
	}

	/** Reads the player's surroundings for the special moments. */
	static TomMoments.Inputs place(class_3222 player, State state) {
		TomMoments.Inputs r = new TomMoments.Inputs();
		class_3218 world = player.method_51469();
		BlockProbe probe = probe(world);
		class_243 eye = player.method_33571();
		class_243 look = player.method_5828(1.0f);
		r.atStation = atStation(player);
		r.nether = NetherShade.nether(world);
		// Spots are only looked for when the player is not at a station.
		if (!r.atStation) {
			r.ceiling = state.spots.ceiling(probe, eye.field_1352, eye.field_1351, eye.field_1350, look.field_1352, look.field_1350) != null;
			r.crevice = state.spots.crevice(probe, eye.field_1352, eye.field_1351, eye.field_1350, look.field_1352, look.field_1351, look.field_1350) != null;
		}
		return r;
	}

	/** Gathers [player]'s instantaneous situation into [in]. */
	static void gather(class_3222 player, GlimpseDirector.Inputs in) {
		PenumbraConfig config = PenumbraMain.config();
		class_3218 world = player.method_51469();
		class_2338 eye = class_2338.method_49638(player.method_33571());
		boolean sky = world.method_8597().comp_642();

		// Reset first so no field carries over from the previous gather.
		in.reset();
		// Off when disabled, in creative or spectator, dead, not haunted now or quieted.
		in.enabled = config.glimpseEnabled
				&& !player.method_7337() && !player.method_7325() && player.method_5805()
				&& LoreServer.hauntsNow(player)
				&& !LoreServer.quietFor(player);
		in.difficulty = PenumbraWorldData.effective()
				.glimpse();
		// Without the sanity module the value stays at 100.
		in.sanity = config.sanityEnabled ? SanityServer.state(player).value : 100.0;
		// Whole days from world time: 50000 gives day 2.
		in.day = world.method_8532() / 24000L;
		in.night = sky && world.method_23886();
		in.skyVisible = sky && world.method_8311(eye);
		in.playerLight = world.method_22339(eye);
		in.contextFlags = SanityServer.contextFlags(player);
		in.nether = NetherShade.nether(world);
		// In the Nether the light comes from the shade instead.
		if (in.nether) {
			// Overrides the light read just above.
			in.playerLight = SHADE.light(world, eye);
		}
		// Living villagers within 32 blocks.
		in.villagers = world.method_8390(class_1646.class, new class_238(eye).method_1014(32.0),
				e -> e.method_5805()).size();
	}
}
