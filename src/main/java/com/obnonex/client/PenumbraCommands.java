/*
 * Builds the client-only `/penumbra` command tree with Brigadier and routes each branch to one of
 * two kinds of work. Some branches act at once on the client, through the PenumbraClient accessors
 * and static effect classes such as LightFx, CrtEffects and HorrorFx. Other branches pack an
 * action code or a pair of strings into a PenumbraPayloads record and send it to the server with
 * ClientPlayNetworking. Most of these senders first check canSend; if the server can't take that
 * payload, they report it and return 0 so Brigadier sees a failure. Config edits follow one
 * pattern: change a copy() of the config, then pass it to setConfig.
 */
package com.obnonex.client;

import static net.fabricmc.fabric.api.client.command.v2.ClientCommandManager.argument;
import static net.fabricmc.fabric.api.client.command.v2.ClientCommandManager.literal;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.obnonex.core.CaveDetector;
import com.obnonex.core.ContextRules;
import com.obnonex.core.CrtEffects;
import com.obnonex.core.CrtPreset;
import com.obnonex.core.Disturbances;
import com.obnonex.core.EnvSnapshot;
import com.obnonex.core.GlimpseSpotFinder;
import com.obnonex.core.HallucinationTuning;
import com.obnonex.core.JumpscareSequence;
import com.obnonex.core.PenumbraConfig;
import com.obnonex.core.PenumbraDifficulty;
import com.obnonex.core.Perf;
import com.obnonex.core.ScareDirector;
import com.obnonex.core.SoundCatalog;
import com.obnonex.core.SoundRule;
import com.obnonex.core.TomActs;
import com.obnonex.core.UnexpectedScares;
import com.obnonex.core.lore.HouseMemories;
import com.obnonex.core.lore.LoreStage;
import com.obnonex.core.showcase.ShowcasePlan;
import com.obnonex.director.PerfServer;
import com.obnonex.net.PenumbraPayloads;
import com.obnonex.net.PenumbraPayloads.CrawlerCommand;
import com.obnonex.net.PenumbraPayloads.GlimpseCommand;
import com.obnonex.world.ModeServer;
import com.obnonex.world.PenumbraWorldData;

import java.util.Locale;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1132;
import net.minecraft.class_124;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * {@code /penumbra} - client-side debug and control surface.
 */
final class PenumbraCommands {

	/**
	 * Shared by estruturaCommand and locateCommand, so both offer the same five names. Each name
	 * is forwarded unchanged as the argument of a lore payload whose action is "estrutura" or
	 * "locate".
	 */
	private static final String[] STRUCTURES = {"tom", "guilberte", "fortaleza", "ponte", "observatorio"};

	/**
	 * Only static members; the class is never instantiated.
	 */
	private PenumbraCommands() {}

	/**
	 * Everything hangs off one literal, and both bare "/penumbra" and "/penumbra status" run
	 * status(). Subtrees built by the helper methods are attached whole, so each helper only has
	 * to return its own root literal.
	 */
	static void register(CommandDispatcher<FabricClientCommandSource> dispatcher) {
		dispatcher.register(
				literal("penumbra")
						.executes(ctx -> status(ctx.getSource()))
						.then(literal("status").executes(ctx -> status(ctx.getSource())))
						.then(literal("reload").executes(ctx -> {
							// The reloaded message goes out after reloadConfig returns, whatever
							// that reload did.
							PenumbraClient.reloadConfig();
							ctx.getSource().sendFeedback(class_2561.method_43471("penumbra.cmd.reloaded"));
							return 1;
						}))
						.then(literal("pulse").executes(ctx -> {
							// pulse and roll only trigger overlay effects locally; they send no
							// feedback and always succeed.
							PenumbraClient.overlay().triggerPulse();
							return 1;
						}))
						.then(literal("roll").executes(ctx -> {
							PenumbraClient.overlay().triggerRoll();
							return 1;
						}))
						.then(literal("forcecave").executes(ctx -> {
							// toggleForceCave returns the state after the toggle, and that state
							// picks the on or off message.
							boolean on = PenumbraClient.audio().toggleForceCave();
							ctx.getSource().sendFeedback(class_2561.method_43471(on
									? "penumbra.cmd.forcecave.on"
									: "penumbra.cmd.forcecave.off"));
							return 1;
						}))
						.then(literal("perf")
								.executes(ctx -> {
									// Each report line goes to chat and to the log, so the numbers
									// survive after chat scrolls away.
									for (String line : Perf.report()) {
										ctx.getSource().sendFeedback(class_2561.method_43470(line));
										PenumbraClient.LOG.info("Penumbra[perf] {}", line);
									}
									return 1;
								})
								.then(literal("reset").executes(ctx -> {
									Perf.reset();
									ctx.getSource().sendFeedback(class_2561.method_43470("Penumbra: perf zerado"));
									return 1;
								}))
								.then(literal("log").executes(ctx -> {
									// Flips a static flag on PerfServer, so calling this twice
									// restores the previous setting. The reply reads the flag
									// again after the flip, so it shows the new state.
									PerfServer.logging = !PerfServer.logging;
									ctx.getSource().sendFeedback(class_2561.method_43470(
											"Penumbra: perf no log a cada minuto: "
													+ (PerfServer.logging ? "sim" : "não")));
									return 1;
								})))
						.then(crtCommand())
						.then(soundCommand())
						.then(sanityCommand())
						.then(glimpseCommand())
						.then(jumpscareCommand())
						.then(literal("tensao").executes(ctx -> {
							// Sends two separate debug lines, one from tension tracking and one
							// from the tension ambience.
							ctx.getSource().sendFeedback(class_2561.method_43470(TensionClient.debug()));
							ctx.getSource().sendFeedback(class_2561.method_43470(TensionAmbience.describe()));
							return 1;
						}))
						.then(filmadoraCommand())
						.then(hallucinateCommand())
						.then(luzesCommand())
						.then(dificuldadeCommand())
						.then(crawlerCommand())
						.then(loreCommand())
						.then(estruturaCommand())
						.then(locateCommand())
						.then(vitrineCommand())
						.then(literal("diretor").executes(ctx -> diretor(ctx.getSource())))
						.then(medoCommand())
						.then(terrorCommand())
						.then(modoCommand()));
	}

	/**
	 * Adds one literal per CrtPreset, built in a loop. Each lambda captures its own p, so every
	 * subcommand stores a different preset id.
	 */
	private static LiteralArgumentBuilder<FabricClientCommandSource> crtCommand() {
		var crt = literal("crt")
				.executes(ctx -> crtStatus(ctx.getSource()));
		for (CrtPreset p : CrtPreset.values()) {
			crt.then(literal(p.id()).executes(ctx -> {
				// Edits a copy of the config and hands it to setConfig instead of changing the
				// object returned by config().
				PenumbraConfig c = PenumbraClient.config().copy();
				c.crtPreset = p.id();
				// Picking a preset also turns the shader on, so "/penumbra crt <preset>" works
				// even after "crt off".
				c.crtShader = true;
				PenumbraClient.setConfig(c);
				return crtStatus(ctx.getSource());
			}));
		}
		crt.then(literal("off").executes(ctx -> {
			PenumbraConfig c = PenumbraClient.config().copy();
			// crtPreset stays as it was, so a later "crt on" goes back to the last preset chosen.
			c.crtShader = false;
			PenumbraClient.setConfig(c);
			return crtStatus(ctx.getSource());
		}));
		crt.then(literal("on").executes(ctx -> {
			PenumbraConfig c = PenumbraClient.config().copy();
			// Unlike the preset branches, this one also calls retry after installing the config.
			c.crtShader = true;
			PenumbraClient.setConfig(c);
			PenumbraClient.crt().retry(); // tries the shader again
			return crtStatus(ctx.getSource());
		}));
		// Brigadier rejects a strength outside 0–1 or ticks outside 1–1200 before executes runs.
		// The pulse goes straight to CrtEffects and leaves the config untouched.
		crt.then(literal("signal")
				.then(argument("strength", FloatArgumentType.floatArg(0f, 1f))
						.then(argument("ticks", IntegerArgumentType.integer(1, 1200))
								.executes(ctx -> {
									CrtEffects.pulse(FloatArgumentType.getFloat(ctx, "strength"),
											IntegerArgumentType.getInteger(ctx, "ticks"));
									return 1;
								}))));
		return crt;
	}

	/**
	 * Picks the label by precedence. A disabled shader shows "off" even if the shader failed. An
	 * enabled shader whose crt() reports failure shows "fallback". Otherwise it shows the id
	 * returned by CrtPreset.parse, not the raw stored string.
	 */
	private static int crtStatus(FabricClientCommandSource src) {
		PenumbraConfig c = PenumbraClient.config();
		String mode = !c.crtShader ? "off"
				: PenumbraClient.crt().failed() ? "fallback"
				: CrtPreset.parse(c.crtPreset).id();
		src.sendFeedback(class_2561.method_43469("penumbra.cmd.crt", mode));
		return 1;
	}

	/**
	 * Bare "sanity" and "sanity get" both read the local value. "set" takes 0–100 and only asks
	 * the server to change it.
	 */
	private static LiteralArgumentBuilder<FabricClientCommandSource> sanityCommand() {
		return literal("sanity")
				.executes(ctx -> sanity(ctx.getSource()))
				.then(literal("get").executes(ctx -> sanity(ctx.getSource())))
				.then(literal("set")
						.then(argument("value", FloatArgumentType.floatArg(0f, 100f)).executes(ctx -> {
							float v = FloatArgumentType.getFloat(ctx, "value");
							// Without server support nothing is sent, and the command returns 0
							// after the noserver message.
							if (!ClientPlayNetworking.canSend(PenumbraPayloads.SanitySet.ID)) {
								ctx.getSource().sendFeedback(class_2561.method_43471("penumbra.cmd.sanity.noserver"));
								return 0;
							}
							// The reply confirms only that the request went out. It echoes the
							// local argument at one decimal with Locale.ROOT, so 50 prints as
							// "50.0" with a dot in any locale.
							ClientPlayNetworking.send(new PenumbraPayloads.SanitySet(v));
							ctx.getSource().sendFeedback(class_2561.method_43469("penumbra.cmd.sanity.set",
									String.format(Locale.ROOT, "%.1f", v)));
							return 1;
						})));
	}

	private static int sanity(FabricClientCommandSource src) {
		SanityClient s = PenumbraClient.sanity();
		// Until the client knows a value, the command reports unknown and returns 0 instead of
		// printing stale numbers.
		if (!s.known()) {
			src.sendFeedback(class_2561.method_43471("penumbra.cmd.sanity.unknown"));
			return 0;
		}
		src.sendFeedback(class_2561.method_43469("penumbra.cmd.sanity",
				String.format(Locale.ROOT, "%.1f", s.value()),
				class_2561.method_43471("penumbra.sanity.band." + s.band().name().toLowerCase(Locale.ROOT)),
				String.format(Locale.ROOT, "%.2f", s.soundPressure()),
				String.valueOf(PenumbraClient.audio().voicesBusy())));
		return 1;
	}

	/**
	 * Bare "glimpse" sends FORCE. The "front" and "debug" branches run their own client-side code
	 * instead of the plain request.
	 */
	private static LiteralArgumentBuilder<FabricClientCommandSource> glimpseCommand() {
		return literal("glimpse")
				.executes(ctx -> glimpse(ctx.getSource(), GlimpseCommand.FORCE))
				.then(literal("sound").executes(ctx -> glimpse(ctx.getSource(), GlimpseCommand.FORCE_SOUND)))
				.then(literal("debug").executes(ctx -> glimpseDebug(ctx.getSource())))
				.then(literal("front").executes(ctx -> glimpseFront(ctx.getSource())))
				.then(literal("above").executes(ctx -> glimpse(ctx.getSource(), GlimpseCommand.FORCE_ABOVE)))
				.then(literal("behind").executes(ctx -> glimpse(ctx.getSource(), GlimpseCommand.FORCE_BEHIND)))
				.then(literal("crevice").executes(ctx -> glimpse(ctx.getSource(), GlimpseCommand.FORCE_CREVICE)))
				.then(tomActs());
	}

	/** {@code /penumbra glimpse tom <acto>} - cutscena de teste do Tom (e {@code tom parar}). */
	private static LiteralArgumentBuilder<FabricClientCommandSource> tomActs() {
		// Bare "tom" lists the acts locally, and "parar" cancels the running act on the client
		// without contacting the server.
		var tom = literal("tom")
				.executes(ctx -> {
					ctx.getSource().sendFeedback(class_2561.method_43470(PenumbraClient.glimpse().describeActs()));
					return 1;
				});
		tom.then(literal("parar").executes(ctx -> {
			PenumbraClient.glimpse().cancelAct();
			return 1;
		}));
		// One literal per TomActs.Act, named by its id().
		for (var a : TomActs.Act.values()) {
			tom.then(literal(a.id()).executes(ctx -> {
				// When the payload can't be sent, this returns 0 without any message, unlike
				// glimpse().
				if (!ClientPlayNetworking.canSend(PenumbraPayloads.GlimpseCommand.ID)) {
					return 0;
				}
				// 100+n = pede este acto.
				ClientPlayNetworking.send(new PenumbraPayloads.GlimpseCommand(GlimpseCommand.FORCE_ACT + a.ordinal()));
				ctx.getSource().sendFeedback(class_2561.method_43470("Tom: " + a.pt)
						.method_27692(class_124.field_1063));
				return 1;
			}));
		}
		return tom;
	}

	/** action: 0 = padrão, 1 = por som, 2 = debug, 3/4/5 = Moment (acima/atrás/fresta). */
	private static int glimpse(FabricClientCommandSource src, int action) {
		// With no server support the request is dropped, and the command returns 0 after the
		// noserver message.
		if (!ClientPlayNetworking.canSend(PenumbraPayloads.GlimpseCommand.ID)) {
			src.sendFeedback(class_2561.method_43471("penumbra.cmd.glimpse.noserver"));
			return 0;
		}
		// A disabled glimpse setting only adds a warning; the request below is still sent.
		if (!PenumbraClient.config().glimpseEnabled) {
			src.sendFeedback(class_2561.method_43471("penumbra.cmd.glimpse.off"));
		}
		ClientPlayNetworking.send(new PenumbraPayloads.GlimpseCommand(action));
		// Any action at or above FORCE_ABOVE counts as a moment request. Among those, anything
		// that isn't ABOVE or BEHIND gets the label "crevice", so this relies on the moment codes
		// being the highest values passed here.
		if (action >= GlimpseCommand.FORCE_ABOVE) {
			String which = action == GlimpseCommand.FORCE_ABOVE ? "above"
					: action == GlimpseCommand.FORCE_BEHIND ? "behind" : "crevice";
			src.sendFeedback(class_2561.method_43469("penumbra.cmd.glimpse.asked_moment", which));
			return 1;
		}
		// All other actions end up here: FORCE_SOUND gets the sound message, and everything else
		// gets the generic one.
		src.sendFeedback(class_2561.method_43471(action == GlimpseCommand.FORCE_SOUND
				? "penumbra.cmd.glimpse.asked_sound" : "penumbra.cmd.glimpse.asked"));
		return 1;
	}

	private static LiteralArgumentBuilder<FabricClientCommandSource> jumpscareCommand() {
		// Bare "jumpscare" ignores the result of trigger and always reports success. The per-face
		// branches below use the boolean that trigger returns.
		var js = literal("jumpscare")
				.executes(ctx -> {
					JumpscareClient.trigger(true);
					ctx.getSource().sendFeedback(class_2561.method_43471("penumbra.cmd.jumpscare"));
					return 1;
				});
		for (JumpscareSequence.Face f : JumpscareSequence.Face.values()) {
			js.then(literal(f.id).executes(ctx -> {
				// A false result adds a suffix noting a jumpscare or cutscene already running, and
				// the command returns 0.
				boolean ok = JumpscareClient.trigger(f, true);
				ctx.getSource().sendFeedback(class_2561.method_43470("Penumbra: jumpscare " + f.id
						+ (ok ? "" : " (já rodando ou cutscene)")));
				return ok ? 1 : 0;
			}));
		}
		return js;
	}

	private static LiteralArgumentBuilder<FabricClientCommandSource> filmadoraCommand() {
		return literal("filmadora")
				.executes(ctx -> {
					ctx.getSource().sendFeedback(class_2561.method_43470(SmoothCameraClient.debug()));
					return 1;
				})
				.then(literal("medo")
						.then(literal("off").executes(ctx -> {
							// off passes NaN, which this branch uses to hand fear control back to
							// the game, as its feedback says. A numeric argument instead pins fear
							// at that value.
							SmoothCameraClient.forceFear(Double.NaN);
							ctx.getSource().sendFeedback(
									class_2561.method_43470("Penumbra: medo da filmadora volta ao jogo"));
							return 1;
						}))
						.then(argument("valor", FloatArgumentType.floatArg(0f, 1f)).executes(ctx -> {
							float value = FloatArgumentType.getFloat(ctx, "valor");
							SmoothCameraClient.forceFear(value);
							ctx.getSource().sendFeedback(
									class_2561.method_43470("Penumbra: medo da filmadora forçado em " + value));
							return 1;
						})));
	}

	private static LiteralArgumentBuilder<FabricClientCommandSource> hallucinateCommand() {
		// Has no executes of its own, so "/penumbra hallucinate" needs one of the hallucination
		// ids. Every id is forced at the same strength, 0.8.
		var hallucinate = literal("hallucinate");
		for (HallucinationTuning.Hallucination h : HallucinationTuning.Hallucination.values()) {
			hallucinate.then(literal(h.id).executes(ctx -> {
				HorrorFx.force(h, 0.8f);
				ctx.getSource().sendFeedback(class_2561.method_43469("penumbra.cmd.hallucinate", h.id));
				return 1;
			}));
		}
		return hallucinate;
	}

	private static LiteralArgumentBuilder<FabricClientCommandSource> luzesCommand() {
		return literal("luzes")
				.executes(ctx -> {
					ctx.getSource().sendFeedback(class_2561.method_43470("Penumbra: " + LightFx.describe()));
					return 1;
				})
				.then(literal("piscar").executes(ctx -> {
					// Flicker runs at strength 0.8 for 3.5 with no reply, and always succeeds.
					LightFx.flicker(0.8f, 3.5);
					return 1;
				}))
				.then(literal("blackout").executes(ctx -> {
					// blackout and wave return false when they don't start. That only adds a note
					// to the reply; the command still returns 1.
					ctx.getSource().sendFeedback(class_2561.method_43470("Penumbra: blackout "
							+ (LightFx.blackout(0.8f) ? "" : "(já rodando ou desligado)")));
					return 1;
				}))
				.then(literal("onda").executes(ctx -> {
					ctx.getSource().sendFeedback(class_2561.method_43470("Penumbra: onda "
							+ (LightFx.wave(0.8f) ? "" : "(sem luzes por perto, rodando ou desligado)")));
					return 1;
				}));
	}

	/** Only on an integrated server; the change runs on the server thread. */
	private static LiteralArgumentBuilder<FabricClientCommandSource> dificuldadeCommand() {
		// One literal per PenumbraDifficulty, named by its id().
		var dif = literal("dificuldade");
		for (PenumbraDifficulty wd : PenumbraDifficulty.values()) {
			dif.then(literal(wd.id()).executes(ctx -> {
				class_1132 server = class_310.method_1551().method_1576();
				// With no integrated server, the command changes nothing and returns 0.
				if (server == null) {
					ctx.getSource().sendFeedback(
							class_2561.method_43470("Penumbra: dificuldade só em mundo local."));
					return 0;
				}
				// set and syncAll run together in one task on the server thread, so the sync sees
				// the new difficulty. The reply below is sent right away, possibly before that
				// task runs.
				server.execute(() -> { PenumbraWorldData.set(server, wd); ModeServer.syncAll(server); });
				ctx.getSource().sendFeedback(
						class_2561.method_43470("Penumbra: dificuldade do mundo = " + wd.id()));
				return 1;
			}));
		}
		return dif;
	}

	private static LiteralArgumentBuilder<FabricClientCommandSource> crawlerCommand() {
		// Bare "crawler" and "crawler debug" both send DEBUG.
		return literal("crawler")
				.executes(ctx -> crawler(ctx.getSource(), CrawlerCommand.DEBUG))
				.then(literal("spawn").executes(ctx -> crawler(ctx.getSource(), CrawlerCommand.SPAWN)))
				.then(literal("reset").executes(ctx -> crawler(ctx.getSource(), CrawlerCommand.RESET)))
				.then(literal("luzes").executes(ctx -> crawler(ctx.getSource(), CrawlerCommand.LIGHTS)))
				.then(literal("debug").executes(ctx -> crawler(ctx.getSource(), CrawlerCommand.DEBUG)));
	}

	/** action: 0 = spawnar agora, 1 = só debug, 2 = resetar, 3 = luzes. */
	private static int crawler(FabricClientCommandSource src, int action) {
		// Without server support, no action runs locally either, including the client half of
		// debug.
		if (!ClientPlayNetworking.canSend(PenumbraPayloads.CrawlerCommand.ID)) {
			src.sendFeedback(class_2561.method_43471("penumbra.cmd.crawler.noserver"));
			return 0;
		}
		if (action == CrawlerCommand.DEBUG) { // debug inclui a parte do cliente
			// Reports a client option value at two decimals and the count from
			// PenumbraClient.crawler(), before the debug request goes to the server.
			src.sendFeedback(class_2561.method_43469("penumbra.cmd.crawler.client",
					String.format(Locale.ROOT, "%.2f",
							class_310.method_1551().field_1690.method_42473().method_41753()),
					String.valueOf(PenumbraClient.crawler().count())));
		} else if (action == CrawlerCommand.SPAWN) {
			src.sendFeedback(class_2561.method_43471("penumbra.cmd.crawler.asked"));
		}
		// The payload goes out for every action. RESET and LIGHTS get no local reply; whatever the
		// server sends back is the only answer.
		ClientPlayNetworking.send(new PenumbraPayloads.CrawlerCommand(action));
		return 1;
	}

	private static int glimpseFront(FabricClientCommandSource src) {
		// Runs only on the client; no payload is sent. A null spot means nothing suitable was
		// found, and the command returns 0.
		GlimpseSpotFinder.Spot s =
				PenumbraClient.glimpse().showFront(class_310.method_1551());
		if (s == null) {
			src.sendFeedback(class_2561.method_43471("penumbra.cmd.glimpse.front.none"));
			return 0;
		}
		src.sendFeedback(class_2561.method_43469("penumbra.cmd.glimpse.front", s.toString()));
		return 1;
	}

	private static int glimpseDebug(FabricClientCommandSource src) {
		class_310 mc = class_310.method_1551();
		EnvSnapshot e = PenumbraClient.audio().environment();
		// The light level is read at the player's eye position. It is -1 when there is no player
		// or world, so the report still prints.
		int light = mc.field_1724 == null || mc.field_1687 == null ? -1
				: mc.field_1687.method_22339(class_2338.method_49638(mc.field_1724.method_33571()));
		src.sendFeedback(class_2561.method_43469("penumbra.cmd.glimpse.client",
				class_2561.method_43471("penumbra.context." + e.primary.name().toLowerCase(Locale.ROOT)),
				String.valueOf(light),
				PenumbraClient.glimpse().debugSearch(mc)));
		// The local half has already been printed, so the command returns 1 even when the server
		// half can't be requested.
		if (ClientPlayNetworking.canSend(PenumbraPayloads.GlimpseCommand.ID)) {
			ClientPlayNetworking.send(new PenumbraPayloads.GlimpseCommand(GlimpseCommand.DEBUG));
		} else {
			src.sendFeedback(class_2561.method_43471("penumbra.cmd.glimpse.noserver"));
		}
		return 1;
	}

	/**
	 * Reached only through "/penumbra sound context". Tension prints at two decimals. A negative
	 * time to the next event prints "-", otherwise whole seconds, so 12.6 shows as "13".
	 */
	private static int context(FabricClientCommandSource src) {
		CaveAudioDirector a = PenumbraClient.audio();
		EnvSnapshot e = a.environment();
		src.sendFeedback(class_2561.method_43469("penumbra.cmd.context",
				class_2561.method_43471("penumbra.context." + e.primary.name().toLowerCase(Locale.ROOT)),
				class_2561.method_43471(e.darkLook ? "penumbra.yes" : "penumbra.no"),
				String.format(Locale.ROOT, "%.2f", a.tension()),
				a.secondsToNextEvent() < 0 ? "-" : String.format(Locale.ROOT, "%.0f", a.secondsToNextEvent())));
		src.sendFeedback(class_2561.method_43470(e.debug()));
		return 1;
	}

	private static LiteralArgumentBuilder<FabricClientCommandSource> soundCommand() {
		// /penumbra sound <tier> -- forces a sound from that tier.
		var s = literal("sound");
		// One literal per SoundCatalog.Tier, named by its lowercased enum name.
		for (SoundCatalog.Tier tier : SoundCatalog.Tier.values()) {
			s.then(literal(tier.name().toLowerCase(Locale.ROOT)).executes(ctx -> {
				// force returns the key it played, or null when nothing was played. The command
				// returns 1 either way.
				String key = PenumbraClient.audio().force(class_310.method_1551(), tier);
				ctx.getSource().sendFeedback(key == null
						? class_2561.method_43471("penumbra.cmd.sound.none")
						: class_2561.method_43469("penumbra.cmd.sound.played", key));
				return 1;
			}));
		}
		s.then(literal("context").executes(ctx -> context(ctx.getSource())));
		s.then(literal("play")
				.then(argument("what", StringArgumentType.greedyString())
						.suggests((ctx, b) -> {
							// Suggests each rule key and custom event id that starts with the
							// typed text. The match is case-sensitive, and an empty remainder
							// suggests all of them.
							String rem = b.getRemaining();
							for (SoundRule r : ContextRules.ALL) {
								if (r.key().startsWith(rem)) b.suggest(r.key());
							}
							for (String id : ContextRules.CUSTOM_EVENTS) {
								if (id.startsWith(rem)) b.suggest(id);
							}
							return b.buildFuture();
						})
						.executes(ctx -> {
							// The greedy argument takes the rest of the line and is trimmed before
							// lookup. The boolean from play picks both the message and the return
							// code.
							String what = StringArgumentType.getString(ctx, "what").trim();
							boolean ok = PenumbraClient.audio().play(class_310.method_1551(), what);
							ctx.getSource().sendFeedback(class_2561.method_43469(ok
									? "penumbra.cmd.sound.played"
									: "penumbra.cmd.sound.invalid", what));
							return ok ? 1 : 0;
						})));
		return s;
	}

	private static int status(FabricClientCommandSource src) {
		CaveAudioDirector a = PenumbraClient.audio();
		// lastSample may be null, and then the raw light and height line is skipped.
		CaveDetector.Sample s = a.lastSample();
		src.sendFeedback(class_2561.method_43469("penumbra.cmd.status",
				class_2561.method_43471(a.inCave() ? "penumbra.yes" : "penumbra.no"),
				String.format(Locale.ROOT, "%.2f", a.intensity()),
				a.secondsToNextEvent() < 0 ? "-" : String.format(Locale.ROOT, "%.0f", a.secondsToNextEvent()),
				class_2561.method_43471(a.trackPlaying() ? "penumbra.yes" : "penumbra.no")));
		if (s != null) {
			src.sendFeedback(class_2561.method_43470(String.format(Locale.ROOT,
					"sky=%d block=%d y=%d sea=%d ceiling=%d",
					s.skyLight(), s.blockLight(), s.eyeY(), s.seaLevel(), s.ceilingAbove())));
		}
		// Adds the sanity report but ignores its return value, so status returns 1 even when
		// sanity is unknown.
		sanity(src);
		return 1;
	}

	/** {@code /penumbra estrutura tom|guilberte|fortaleza|ponte|observatorio} - pede a estrutura ao servidor. */
	private static LiteralArgumentBuilder<FabricClientCommandSource> estruturaCommand() {
		var estrutura = literal("estrutura");
		for (String e : STRUCTURES) {
			// Goes through lore(), so these requests get the "asked" acknowledgement before they
			// are sent.
			estrutura.then(literal(e).executes(ctx -> lore(ctx.getSource(), "estrutura", e)));
		}
		return estrutura;
	}

	/** {@code /penumbra locate tom|guilberte|fortaleza|ponte|observatorio}. */
	private static LiteralArgumentBuilder<FabricClientCommandSource> locateCommand() {
		var locate = literal("locate");
		for (String e : STRUCTURES) {
			locate.then(literal(e).executes(ctx -> lore(ctx.getSource(), "locate", e)));
		}
		return locate;
	}

	private static LiteralArgumentBuilder<FabricClientCommandSource> terrorCommand() {
		// Bare "terror" sends an empty argument. Any text is accepted, and the suggestions below
		// only help typing.
		return literal("terror")
				.executes(ctx -> terror(ctx.getSource(), ""))
				.then(argument("what", StringArgumentType.greedyString())
						.suggests((ctx, b) -> {
							String rem = b.getRemaining();
							// The greedy argument lets multi-word entries such as "perfil
							// pesadelo" match as a single suggestion.
							for (String x : new String[] {"status", "perfil", "perfil leve", "perfil normal",
									"perfil pesadelo", "casa", "casa janela", "casa corredor", "casa reflexo",
									"casa porta", "casa bau", "casa cama", "inesperado", "sosia", "sosia walk",
									"sosia stare", "sosia head"}) {
								if (x.startsWith(rem)) b.suggest(x);
							}
							for (String x : new String[] {"base", "base lista", "base marcar", "base tudo",
									"base agora", "base restaurar", "base acelerar", "base percepcao sombra",
									"base percepcao passo", "base percepcao hud"}) {
								if (x.startsWith(rem)) b.suggest(x);
							}
							// Variation ids are suggested with a "base " prefix and matched
							// against the whole typed text.
							for (Disturbances.Variation v : Disturbances.Variation.values()) {
								if (("base " + v.id).startsWith(rem)) b.suggest("base " + v.id);
							}
							for (UnexpectedScares.Kind k : UnexpectedScares.Kind.values()) {
								if (("inesperado " + k.id()).startsWith(rem)) b.suggest("inesperado " + k.id());
							}
							// Scare ids are suggested without a prefix.
							for (ScareDirector.Scare sc : ScareDirector.Scare.values()) {
								if (sc.id.startsWith(rem)) b.suggest(sc.id);
							}
							return b.buildFuture();
						})
						.executes(ctx -> terror(ctx.getSource(), StringArgumentType.getString(ctx, "what"))));
	}

	/** /penumbra terror [what] - repassa ao servidor. */
	private static int terror(FabricClientCommandSource src, String what) {
		if (!ClientPlayNetworking.canSend(PenumbraPayloads.LoreCommand.ID)) {
			src.sendFeedback(class_2561.method_43471("penumbra.cmd.lore.noserver"));
			return 0;
		}
		// A null argument becomes an empty string; any other value is trimmed before sending. No
		// "asked" acknowledgement is printed.
		ClientPlayNetworking.send(new PenumbraPayloads.LoreCommand("terror", what == null ? "" : what.trim()));
		return 1;
	}

	private static LiteralArgumentBuilder<FabricClientCommandSource> modoCommand() {
		return literal("modo")
				.executes(ctx -> modo(ctx.getSource(), ""))
				.then(argument("what", StringArgumentType.greedyString())
						.suggests((ctx, b) -> {
							String rem = b.getRemaining();
							// Suggests each mode alone and with each of three levels, eight
							// strings in all, for example "historia pesadelo".
							for (String mode : new String[] {"historia", "terror"}) {
								for (String x : new String[] {mode, mode + " leve", mode + " normal",
										mode + " pesadelo"}) {
									if (x.startsWith(rem)) b.suggest(x);
								}
							}
							return b.buildFuture();
						})
						.executes(ctx -> modo(ctx.getSource(), StringArgumentType.getString(ctx, "what"))));
	}

	/** /penumbra modo [historia|terror] [leve|normal|pesadelo] - chave do modo. */
	private static int modo(FabricClientCommandSource src, String what) {
		if (!ClientPlayNetworking.canSend(PenumbraPayloads.LoreCommand.ID)) {
			src.sendFeedback(class_2561.method_43471("penumbra.cmd.lore.noserver"));
			return 0;
		}
		// Handled like terror: null becomes empty, anything else is trimmed, and the reply comes
		// only from the server.
		ClientPlayNetworking.send(new PenumbraPayloads.LoreCommand("modo", what == null ? "" : what.trim()));
		return 1;
	}

	private static LiteralArgumentBuilder<FabricClientCommandSource> medoCommand() {
		return literal("medo")
				.executes(ctx -> medo(ctx.getSource(), ""))
				.then(literal("status").executes(ctx -> medo(ctx.getSource(), "status")))
				.then(literal("encher").executes(ctx -> medo(ctx.getSource(), "encher")))
				.then(literal("zerar").executes(ctx -> medo(ctx.getSource(), "zerar")));
	}

	/** /penumbra medo [status|encher|zerar] - barra de medo. */
	private static int medo(FabricClientCommandSource src, String what) {
		if (!ClientPlayNetworking.canSend(PenumbraPayloads.LoreCommand.ID)) {
			src.sendFeedback(class_2561.method_43471("penumbra.cmd.lore.noserver"));
			return 0;
		}
		// The argument is sent as given. Its callers above pass only the fixed strings "",
		// "status", "encher" and "zerar".
		ClientPlayNetworking.send(new PenumbraPayloads.LoreCommand("medo", what == null ? "" : what));
		return 1;
	}

	/** /penumbra diretor - repassa ao servidor. */
	private static int diretor(FabricClientCommandSource src) {
		// Sends the "diretor" action with an empty argument and prints no local reply.
		if (!ClientPlayNetworking.canSend(PenumbraPayloads.LoreCommand.ID)) {
			src.sendFeedback(class_2561.method_43471("penumbra.cmd.lore.noserver"));
			return 0;
		}
		ClientPlayNetworking.send(new PenumbraPayloads.LoreCommand("diretor", ""));
		return 1;
	}

	/** /penumbra vitrine [modo] [rapido] - a vitrine roteirizada (ao vivo ou ensaio rapido). */
	private static LiteralArgumentBuilder<FabricClientCommandSource> vitrineCommand() {
		// The result of ShowcaseClient.start becomes the command result. Bare "vitrine" runs mode
		// "tudo" live, and "rapido" runs the quick rehearsal of the same mode.
		var vitrine = literal("vitrine")
				.executes(ctx -> ShowcaseClient.start(class_310.method_1551(), "tudo", false))
				.then(literal("parar").executes(ctx -> {
					// Stops any running showcase, passing "comando" as the reason, and always
					// reports success.
					ShowcaseClient.stop(class_310.method_1551(), "comando");
					return 1;
				}))
				.then(literal("rapido").executes(ctx ->
						ShowcaseClient.start(class_310.method_1551(), "tudo", true)));
		// One literal per ShowcasePlan.MODES entry, each with its own "rapido" child.
		for (String m : ShowcasePlan.MODES) {
			vitrine.then(literal(m)
					.executes(ctx -> ShowcaseClient.start(class_310.method_1551(), m, false))
					.then(literal("rapido").executes(ctx ->
							ShowcaseClient.start(class_310.method_1551(), m, true))));
		}
		return vitrine;
	}

	/** /penumbra lore ... - comandos da historia, repassados ao servidor. */
	private static LiteralArgumentBuilder<FabricClientCommandSource> loreCommand() {
		// Bare "lore" sends status with an empty argument, so it prints no acknowledgement.
		var lore = literal("lore").executes(ctx -> lore(ctx.getSource(), "status", ""));
		// Simple actions that need no argument.
		for (String a : new String[] {"status", "tom", "cutscene", "cutscene2", "portal", "reset", "intro", "chamar", "lugar", "parar_cenas"}) {
			lore.then(literal(a).executes(ctx -> lore(ctx.getSource(), a, "")));
		}
		// "kev" alone sends an empty argument, and "kev ninho" sends "ninho".
		lore.then(literal("kev")
				.executes(ctx -> lore(ctx.getSource(), "kev", ""))
				.then(literal("ninho").executes(ctx -> lore(ctx.getSource(), "kev", "ninho"))));
		// Bare "teto" sends "status" as its argument, not an empty string.
		var teto = literal("teto").executes(ctx -> lore(ctx.getSource(), "teto", "status"));
		for (String t : new String[] {"status", "aqui", "cair", "soltar", "reset"}) {
			teto.then(literal(t).executes(ctx -> lore(ctx.getSource(), "teto", t)));
		}
		lore.then(teto);
		// "dean" alone sends "chase", the same request as "dean chase".
		lore.then(literal("dean")
				.executes(ctx -> lore(ctx.getSource(), "dean", "chase"))
				.then(literal("chase").executes(ctx -> lore(ctx.getSource(), "dean", "chase")))
				.then(literal("catch").executes(ctx -> lore(ctx.getSource(), "dean", "catch"))));
		var memoria = literal("memoria");
		for (String n : new String[] {"1", "2", "3"}) {
			memoria.then(literal(n).executes(ctx -> lore(ctx.getSource(), "memoria", n)));
		}
		lore.then(memoria);
		var mk = literal("memoria_kailan");
		for (String n : new String[] {"1", "2", "3"}) {
			mk.then(literal(n).executes(ctx -> lore(ctx.getSource(), "memoria_kailan", n)));
		}
		lore.then(mk);
		// The bare form defaults to "todas".
		lore.then(literal("lembrancas_kailan")
				.executes(ctx -> lore(ctx.getSource(), "lembrancas_kailan", "todas"))
				.then(literal("todas").executes(ctx -> lore(ctx.getSource(), "lembrancas_kailan", "todas")))
				.then(literal("nenhuma").executes(ctx -> lore(ctx.getSource(), "lembrancas_kailan", "nenhuma"))));
		var afeto = literal("afeto");
		for (String n : new String[] {"0", "1", "2", "3"}) {
			afeto.then(literal(n).executes(ctx -> lore(ctx.getSource(), "afeto", n)));
		}
		lore.then(afeto);
		lore.then(literal("kailan")
				.executes(ctx -> lore(ctx.getSource(), "kailan", ""))
				.then(literal("parar").executes(ctx -> lore(ctx.getSource(), "kailan", "parar")))
				.then(literal("vigia").executes(ctx -> lore(ctx.getSource(), "kailan", "vigia")))
				.then(literal("longe").executes(ctx -> lore(ctx.getSource(), "kailan", "longe")))
				.then(literal("dono").executes(ctx -> lore(ctx.getSource(), "kailan", "dono"))));
		lore.then(literal("final")
				.executes(ctx -> lore(ctx.getSource(), "final", ""))
				.then(literal("dar").executes(ctx -> lore(ctx.getSource(), "final", "dar")))
				.then(literal("nao").executes(ctx -> lore(ctx.getSource(), "final", "nao")))
				.then(literal("grupo").executes(ctx -> lore(ctx.getSource(), "final", "grupo"))));
		lore.then(literal("trava").executes(ctx -> lore(ctx.getSource(), "trava", "")));
		// Has no executes of its own, so "ovo" needs "dar" or "nao".
		lore.then(literal("ovo")
				.then(literal("dar").executes(ctx -> lore(ctx.getSource(), "ovo", "dar")))
				.then(literal("nao").executes(ctx -> lore(ctx.getSource(), "ovo", "nao"))));
		lore.then(literal("creditos")
				.executes(ctx -> lore(ctx.getSource(), "creditos", ""))
				.then(literal("a").executes(ctx -> lore(ctx.getSource(), "creditos", "a")))
				.then(literal("b").executes(ctx -> lore(ctx.getSource(), "creditos", "b"))));
		lore.then(literal("ending")
				.executes(ctx -> lore(ctx.getSource(), "ending", ""))
				.then(literal("dar").executes(ctx -> lore(ctx.getSource(), "ending", "dar")))
				.then(literal("nao").executes(ctx -> lore(ctx.getSource(), "ending", "nao"))));
		var stage = literal("stage");
		// One literal per LoreStage, sending its id() as the argument.
		for (LoreStage s : LoreStage.values()) {
			stage.then(literal(s.id()).executes(ctx -> lore(ctx.getSource(), "stage", s.id())));
		}
		lore.then(stage);
		var casas = literal("casas").executes(ctx -> lore(ctx.getSource(), "casas", ""));
		for (String h : new String[] {"tom", "gui", "ambas", "nenhuma"}) {
			casas.then(literal(h).executes(ctx -> lore(ctx.getSource(), "casas", h)));
		}
		lore.then(casas);
		var cmem = literal("casa_memoria");
		// Memory names come from HouseMemories.IDS, so adding one there adds a subcommand here.
		for (String n : HouseMemories.IDS) {
			cmem.then(literal(n).executes(ctx -> lore(ctx.getSource(), "casa_memoria", n)));
		}
		lore.then(cmem);
		var clem = literal("casas_lembrancas");
		for (String n : new String[] {"todas", "nenhuma"}) {
			clem.then(literal(n).executes(ctx -> lore(ctx.getSource(), "casas_lembrancas", n)));
		}
		lore.then(clem);
		lore.then(literal("casa_interruptor").executes(ctx -> lore(ctx.getSource(), "casa_interruptor", "")));
		lore.then(literal("casa_mapa").executes(ctx -> lore(ctx.getSource(), "casa_mapa", "")));
		var card = literal("card");
		for (String n : new String[] {"1", "2", "3", "4", "5"}) {
			card.then(literal(n).executes(ctx -> lore(ctx.getSource(), "card", n)));
		}
		lore.then(card);
		var hint = literal("hint");
		for (String n : new String[] {"1", "2", "3", "4"}) {
			hint.then(literal(n).executes(ctx -> lore(ctx.getSource(), "hint", n)));
		}
		lore.then(hint);
		var give = literal("give");
		for (String g : new String[] {"memory", "frame", "map", "books", "book", "diario",
				"lembrancas", "caderno", "folhas"}) {
			give.then(literal(g).executes(ctx -> lore(ctx.getSource(), "give", g)));
		}
		lore.then(give);
		// Bare "folhas" sends an empty argument. Otherwise the argument is "reset", "todas" or a
		// number from 1 to 11.
		var folhas = literal("folhas").executes(ctx -> lore(ctx.getSource(), "folhas", ""));
		for (String n : new String[] {"reset", "todas", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11"}) {
			folhas.then(literal(n).executes(ctx -> lore(ctx.getSource(), "folhas", n)));
		}
		lore.then(folhas);
		return lore;
	}

	/** Sends a lore command to the server. */
	private static int lore(FabricClientCommandSource src, String action, String arg) {
		// Without server support nothing is sent and the command returns 0. The "asked" line is
		// skipped only for the status action, whatever its argument.
		if (!ClientPlayNetworking.canSend(PenumbraPayloads.LoreCommand.ID)) {
			src.sendFeedback(class_2561.method_43471("penumbra.cmd.lore.noserver"));
			return 0;
		}
		if (!action.equals("status")) {
			src.sendFeedback(class_2561.method_43471("penumbra.cmd.lore.asked"));
		}
		ClientPlayNetworking.send(new PenumbraPayloads.LoreCommand(action, arg));
		return 1;
	}

}
