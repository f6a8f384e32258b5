package com.obnonex.lore;

import com.obnonex.PenumbraMain;
import com.obnonex.core.lore.GroupRules;
import com.obnonex.core.lore.ReunionCutscene;
import com.obnonex.core.lore.ScenePlanner;
import com.obnonex.crawler.CrawlerEntity;

/**
 * One running reunion, server side. Every tick the scene works out from the script's timeline where Tom,
 * Guilberte and the player stand and places each of the three there; nobody moves under any AI. See
 * {@link ReunionCutscene} for the act itself; this class is only the engine that runs it.
 */
final class CutsceneScene {
	final java.util.UUID owner;
	final net.minecraft.class_3218 world;
	final TomEntity tom;
	final CrawlerEntity crawler;

	private final ScenePlanner.Plan plan;
	/** Camera eye position at the start of the scene. */
	private final net.minecraft.class_243 eyeStart;
	private final float playerYaw, playerPitch;
	private final java.util.function.Function<net.minecraft.class_243, java.util.List<net.minecraft.class_1799>> rewards;
	private final Runnable onDone;
	private final boolean madeInvulnerable;

	private final java.util.List<net.minecraft.class_2338> lights = new java.util.ArrayList<>();

	private int tick;
	private boolean gifted, done, bumped;
	/** The act's timeline: the regular reunion or the bonus one. */
	private final com.obnonex.core.lore.CutsceneScript script;

	private SceneAudience audience;

	private CutsceneScene(net.minecraft.class_3222 player, TomEntity tom, CrawlerEntity crawler,
			ScenePlanner.Plan plan,
			java.util.function.Function<net.minecraft.class_243, java.util.List<net.minecraft.class_1799>> rewards,
			Runnable onDone, boolean returninho) {
		this.script = returninho ? ReunionCutscene.BONUS : ReunionCutscene.SCRIPT;
		this.owner = player.method_5667();
		this.world = player.method_51469();
		this.tom = tom;
		this.crawler = crawler;
		this.plan = plan;
		this.playerYaw = player.method_36454();
		this.playerPitch = player.method_36455();
		// The camera starts at the player's eye height above the player's planned mark, not where
		// the player stands now.
		this.eyeStart = vec(plan.player).method_1031(0, player.method_5751(), 0);
		this.rewards = rewards;
		this.onDone = onDone;
		crawler.setInReunion(true);
		// Guilberte stays invulnerable for the whole scene; abort clears it again if she survives.
		crawler.method_5684(true);
		tom.setInReunion(true);
		tom.method_5684(true);
		this.madeInvulnerable = SceneKit.protect(player);
	}

	static net.minecraft.class_243 vec(double[] v) {
		return new net.minecraft.class_243(v[0], v[1], v[2]);
	}

	/** Opens a reunion, or null if Tom cannot be created or spawned. */
	static CutsceneScene start(net.minecraft.class_3222 player, CrawlerEntity crawler,
			java.util.function.Function<net.minecraft.class_243, java.util.List<net.minecraft.class_1799>> rewards,
			Runnable onDone, boolean returninho) {
		net.minecraft.class_3218 sw = player.method_51469();
		ScenePlanner.Plan plan = ScenePlanner.plan(new WorldTerrain(sw),
				player.method_23317(), player.method_23318(), player.method_23321(),
				crawler.method_23317(), crawler.method_23318(), crawler.method_23321(), 1.3);
		TomEntity tom = LoreContent.TOM.method_5883(sw);
		if (tom == null) return null;
		net.minecraft.class_243 tomFrom = vec(plan.tomFrom);
		net.minecraft.class_243 stopAt = vec(plan.crawler);
		// If Guilberte is not on her mark, she is moved there, with a puff of particles at both ends.
		if (crawler.method_19538().method_1025(stopAt) > 1.0) {
			sw.method_14199(net.minecraft.class_2398.field_11237, crawler.method_23317(), crawler.method_23318() + 0.4,
					crawler.method_23321(), 12, 0.3, 0.3, 0.3, 0.01);
			sw.method_14199(net.minecraft.class_2398.field_11251, stopAt.field_1352, stopAt.field_1351 + 0.4,
					stopAt.field_1350, 12, 0.3, 0.3, 0.3, 0.01);
		}
		float crawlerYaw = yawTo(stopAt, vec(plan.player));
		crawler.method_5942().method_6340();
		crawler.method_5808(stopAt.field_1352, stopAt.field_1351, stopAt.field_1350, crawlerYaw, 0.0f);
		crawler.method_5847(crawlerYaw);
		crawler.method_5636(crawlerYaw);
		// Tom belongs to the player the scene is for.
		tom.setOwner(player.method_5667());
		float tomYaw = yawTo(tomFrom, stopAt);
		tom.method_5808(tomFrom.field_1352, tomFrom.field_1351, tomFrom.field_1350, tomYaw, 0.0f);
		tom.method_5847(tomYaw);
		tom.method_5636(tomYaw);
		tom.method_5943(sw, sw.method_8404(net.minecraft.class_2338.method_49638(tomFrom)),
				net.minecraft.class_3730.field_16467, null);
		if (!sw.method_8649(tom)) return null;
		CutsceneScene sc = new CutsceneScene(player, tom, crawler, plan, rewards, onDone, returninho);
		// Other players within 48 blocks watch along.
		sc.audience = SceneAudience.gather(player, vec(plan.center()), GroupRules.CUTSCENE_RADIUS, true,
				"cena do reencontro", null,
				(audience, bystander) -> sc.sendTo(bystander, com.obnonex.net.PenumbraPayloads.Cutscene.END, -1));
		sc.audience.cast(tom, crawler);
		sc.sendAll(com.obnonex.net.PenumbraPayloads.Cutscene.START);
		sw.method_14199(net.minecraft.class_2398.field_23114,
				tomFrom.field_1352, tomFrom.field_1351 + 1.2, tomFrom.field_1350, 20, 0.3, 0.7, 0.3, 0.01);
		PenumbraMain.LOG.info("Penumbra: reunion cutscene for {} (path {} blocks{}, scoot {}{}, room {}, ceiling {})",
				player.method_5477().getString(), String.format("%.1f", plan.path.length()),
				plan.path.reached ? "" : ", cut short",
				String.format("%.1f", plan.scoot.length()),
				plan.scoot.hitWall() ? " to a wall" : "",
				String.format("%.2f", plan.room), String.format("%.1f", plan.ceiling));
		return sc;
	}

	private void send(net.minecraft.class_3222 p, int moment) {
		if (p != null) sendTo(p, moment, p.method_5628());
	}

	/**
	 * Sends the cutscene packet to {@code p}; {@code watchedId} is the entity id of the player the scene is
	 * seated on, or -1.
	 */
	private void sendTo(net.minecraft.class_3222 p, int moment, int watchedId) {
		if (p == null || !net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.canSend(p, com.obnonex.net.PenumbraPayloads.Cutscene.ID)) return;
		double[] c = plan.center();
		net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(p, new com.obnonex.net.PenumbraPayloads.Cutscene(moment, tick,
				tom.method_5628(), crawler.method_5628(), (float) c[0], (float) c[1], (float) c[2],
				(float) eyeStart.field_1352, (float) eyeStart.field_1351, (float) eyeStart.field_1350,
				(float) plan.room, (float) plan.ceiling, script.id(), watchedId));
	}

	private void sendAll(int moment) {
		net.minecraft.class_3222 p = ownerPlayer();
		send(p, moment);
		if (p != null && audience != null) {
			// Bystanders get the owner's entity id so their camera follows the owner; the owner
			// gets their own id through send.
			for (net.minecraft.class_3222 e : audience.online()) sendTo(e, moment, p.method_5628());
		}
	}

	SceneAudience audience() { return audience; }

	static float yawTo(net.minecraft.class_243 from, net.minecraft.class_243 to) {
		// Degrees, with 0 facing +Z: towards +X gives atan2(-1, 0) = -90, towards +Z gives 0.
		return (float) Math.toDegrees(Math.atan2(-(to.field_1352 - from.field_1352),
				to.field_1350 - from.field_1350));
	}

	net.minecraft.class_3222 ownerPlayer() {
		return world.method_8503().method_3760().method_14602(owner);
	}

	int tick() { return tick; }

	void skip() {
		// Jumps ahead to the script's skip point, never backwards.
		if (tick >= script.skipTo()) return;
		tick = script.skipTo();
		lightsOn();
		sendAll(com.obnonex.net.PenumbraPayloads.Cutscene.SKIP);
	}

	/**
	 * One scene tick; false when it must end now.
	 *
	 * Every pose below is computed from {@code tick} through the script's timeline.
	 */
	boolean step() {
		if (done) return false;
		net.minecraft.class_3222 p = ownerPlayer();
		// Ends the scene if the owner is offline, in another world or dead.
		if (p == null || p.method_37908() != world || !p.method_5805()) { abort(); return false; }

		// Every act timing below uses t, the timeline's act tick for this scene tick, truncated to
		// an int.
		int t = (int) script.timeline(tick);
		double approach = ReunionCutscene.pairToPlayer(t);
		// Both rise by the same amount.
		double lift = ReunionCutscene.ascend(t);
		net.minecraft.class_243 guiPos = vec(plan.crawlerAt(approach)).method_1031(0, lift, 0);
		net.minecraft.class_243 tomPos = vec(plan.tomAt(ReunionCutscene.tomToGuilberte(t), approach)).method_1031(0, lift, 0);
		double sbs = ReunionCutscene.sideBySide(t);
		if (sbs > 0.0) {
			// Spread the pair to either side of Guilberte, across the flattened line between them; each
			// moves only to a spot its body fits in.
			net.minecraft.class_243 axis = guiPos.method_1020(tomPos).method_18805(1, 0, 1);
			// If the two nearly overlap (within 0.01 blocks horizontally), a fixed X axis avoids
			// normalizing a near-zero vector.
			if (axis.method_1027() < 1.0E-4) axis = new net.minecraft.class_243(1, 0, 0);
			axis = axis.method_1029();
			// Horizontal axis turned 90 degrees and scaled to SIDE_BY_SIDE. Tom goes to the + side
			// and Guilberte to the - side.
			net.minecraft.class_243 perp = new net.minecraft.class_243(-axis.field_1350, 0, axis.field_1352)
					.method_1021(ReunionCutscene.SIDE_BY_SIDE);
			net.minecraft.class_243 guiMid = guiPos;
			net.minecraft.class_243 tomDest = SceneKit.roomFor(world, tom, guiMid.method_1019(perp))
					? guiMid.method_1019(perp) : tomPos;
			net.minecraft.class_243 guiDest = SceneKit.roomFor(world, crawler, guiMid.method_1020(perp))
					? guiMid.method_1020(perp) : guiPos;
			// sbs blends from the plain pose at 0 to the spread pose at 1.
			tomPos = tomPos.method_35590(tomDest, sbs);
			guiPos = guiPos.method_35590(guiDest, sbs);
		}
		// Midpoint between the two; the player's view aims here.
		net.minecraft.class_243 together = tomPos.method_1019(guiPos).method_1021(0.5);
		double spent = ReunionCutscene.SCOOT * ReunionCutscene.scoot(t);
		// spent is left unclamped for the bump test. The player's position is clamped so it never
		// goes past the end of the scoot path.
		double travelled = Math.min(spent, plan.scoot.length());
		net.minecraft.class_243 standAt = vec(plan.scoot.path().at(travelled));
		// Knock once against the wall the scoot runs into.
		if (!bumped && plan.scoot.hitWall() && spent >= plan.scoot.length() - 0.02 && t > 8) bump();
		float watchYaw = yawTo(standAt, together);
		float yaw = watchYaw;
		float pitch = playerPitch * 0.3f;
		if (t >= ReunionCutscene.Phase.RISE.start) {
			// From the rise on, the view eases back to the player's own yaw and pitch.
			float k = (float) Math.min(1.0, (t - ReunionCutscene.Phase.RISE.start)
					/ (double) (ReunionCutscene.LENGTH - ReunionCutscene.Phase.RISE.start - 10));
			// Smoothstep: k = 0.25 gives 0.156 and k = 0.5 gives 0.5.
			k = k * k * (3.0f - 2.0f * k);
			// Yaw uses an angle-aware lerp so the turn takes the short way around. Pitch needs
			// only a plain lerp.
			yaw = net.minecraft.class_3532.method_17821(k, watchYaw, playerYaw);
			pitch = net.minecraft.class_3532.method_16439(k, playerPitch * 0.3f, playerPitch);
		}
		p.field_13987.method_14363(standAt.field_1352, standAt.field_1351, standAt.field_1350, yaw, pitch);
		// Hold the player still.
		p.method_18799(net.minecraft.class_243.field_1353);
		// Clears the fall distance so being lifted and held in place deals no fall damage.
		p.field_6017 = 0.0f;
		if (audience != null) audience.tick(together);
		double face = ReunionCutscene.turn(t);
		// At face 0 each of the pair looks at the other; at face 1 both look at the player.
		SceneKit.place(tom, tomPos, net.minecraft.class_3532.method_17821((float) face,
				yawTo(tomPos, guiPos), yawTo(tomPos, standAt)));
		SceneKit.place(crawler, guiPos, net.minecraft.class_3532.method_17821((float) face,
				yawTo(guiPos, tomPos), yawTo(guiPos, standAt)));
		// Events run once per act tick. t can repeat across scene ticks, and a skip jumps past
		// ticks whose == tests then never fire.
		boolean isNewTick = t != lastT;
		lastT = t;
		if (isNewTick) events(t, tomPos, together);

		tick++;
		// The last scene tick finishes the scene, which gives the gift, clears the lights and
		// releases everyone.
		if (tick >= script.length()) { finish(p); return false; }
		return true;
	}

	private int lastT = -1;

	/** Every timed effect of the act, factored off {@link #step}. */
	private void events(int t, net.minecraft.class_243 tomAt, net.minecraft.class_243 together) {
		if (t < 40 && t % 3 == 0) {
			world.method_14199(net.minecraft.class_2398.field_11251,
					tomAt.field_1352, tomAt.field_1351 + 1.0, tomAt.field_1350, 3, 0.25, 0.8, 0.25, 0.005);
			world.method_14199(net.minecraft.class_2398.field_23114,
					tomAt.field_1352, tomAt.field_1351 + 1.2, tomAt.field_1350, 1, 0.2, 0.6, 0.2, 0.01);
		}
		// Nearby mobs are scared off every 10 act ticks until the fade ends.
		if (t % 10 == 0 && t < ReunionCutscene.Phase.FADE.end()) scareMobs();
		// Light the room once the pair halts.
		if (t == ReunionCutscene.Phase.HALT.start) lightsOn();
		// Contact: the hug.
		if (t == ReunionCutscene.HUG_CONTACT) LoreServer.reunionEvent(world, owner, together);
		// The flash at the start of the whiteout.
		if (t == ReunionCutscene.Phase.WHITE.start) {
			world.method_14199(net.minecraft.class_2398.field_11207, together.field_1352, together.field_1351 + 1.0, together.field_1350, 50, 0.5, 0.9, 0.5, 0.05);
		}
		// The morph lands in the middle of the human phase.
		int humanMid = (ReunionCutscene.Phase.HUMAN.start + ReunionCutscene.Phase.HUMAN.end()) / 2;
		if (t == humanMid) {
			world.method_14199(net.minecraft.class_2398.field_17909, together.field_1352, together.field_1351 + 1.0, together.field_1350, 1, 0.0, 0.0, 0.0, 0.0);
			world.method_14199(net.minecraft.class_2398.field_11207, together.field_1352, together.field_1351 + 1.0, together.field_1350, 60, 0.4, 0.8, 0.4, 0.12);
		}
		if (t >= ReunionCutscene.Phase.WHITE.start && t < ReunionCutscene.Phase.WHITE.start + 44 && t % 2 == 0) {
			world.method_14199(net.minecraft.class_2398.field_23956, together.field_1352, together.field_1351 + 1.0, together.field_1350, 6, 0.45, 0.8, 0.45, 0.02);
		}
		// Hearts from the hug until the fade ends, growing slowly over time.
		if (t >= ReunionCutscene.HUG_CONTACT && t < ReunionCutscene.Phase.FADE.end() && t % 3 == 0) {
			// The count grows by one every 120 act ticks: t = 240 gives 3.
			world.method_14199(net.minecraft.class_2398.field_28479, together.field_1352, together.field_1351 + 1.0, together.field_1350, 1 + t / 120, 0.5, 0.8, 0.5, 0.02);
		}
		// Uses >= so a skip past GIFT_TICK still gives the gift, and only once.
		if (t >= ReunionCutscene.GIFT_TICK && !gifted) gift();
		// Through the fade the cloud of particles thickens.
		if (t >= ReunionCutscene.Phase.FADE.start && t < ReunionCutscene.Phase.FADE.end() && t % 2 == 0) {
			// Three particles plus one more every 6 ticks into the fade: 12 ticks in gives 5.
			world.method_14199(net.minecraft.class_2398.field_11207, together.field_1352, together.field_1351 + 1.0, together.field_1350, 3 + (t - ReunionCutscene.Phase.FADE.start) / 6, 0.4, 0.9, 0.4, 0.03);
		}
		// The last fade tick removes the pair, so finish and abort check whether each is already
		// removed before discarding.
		if (t == ReunionCutscene.Phase.FADE.end() - 1) {
			world.method_14199(net.minecraft.class_2398.field_11207, together.field_1352, together.field_1351 + 1.0, together.field_1350, 90, 0.3, 0.7, 0.3, 0.2);
			world.method_14199(net.minecraft.class_2398.field_17909, together.field_1352, together.field_1351 + 1.0, together.field_1350, 1, 0.0, 0.0, 0.0, 0.0);
			// The pair is gone once the fade ends.
			tom.method_31472();
			crawler.setInReunion(false);
			crawler.method_31472();
		}
		// Lights come off at the rise, so lightsOff in finish and abort may find nothing left.
		if (t == ReunionCutscene.Phase.RISE.start) lightsOff();
	}

	/** Knocks once on the wall the scoot ran into. */
	private void bump() {
		bumped = true;
		SceneKit.bump(world, plan.scoot.wall());
	}

	private void scareMobs() {
		SceneKit.scareMobs(world, vec(plan.center()), java.util.Set.of(tom, crawler));
	}

	/** Drops the rewards at the gift spot, with a burst of particles, for the owner to pick up. */
	private void gift() {
		gifted = true;
		net.minecraft.class_243 giftAt = vec(plan.gift());
		double[] dir = plan.path.dir(plan.giftAt);
		world.method_14199(net.minecraft.class_2398.field_11207, giftAt.field_1352, giftAt.field_1351 + 0.6, giftAt.field_1350, 40, 0.3, 0.3, 0.3, 0.06);
		// Drop height is the ceiling less 0.7, held to 0.5 to 1.4. A ceiling of 2.0 gives 1.3.
		double drop = Math.max(0.5, Math.min(1.4, plan.ceiling - 0.7));
		int i = 0;
		for (net.minecraft.class_1799 stack : rewards.apply(giftAt)) {
			// The stacks fan out across the path: the first gets -0.12, the second 0 and the third
			// +0.12.
			double side = (i++ - 1) * 0.12;
			net.minecraft.class_1542 item = new net.minecraft.class_1542(world,
					giftAt.field_1352, giftAt.field_1351 + drop, giftAt.field_1350, stack,
					-dir[1] * side, 0.16, dir[0] * side);
			// The dropped stack cannot be picked up for 60 ticks.
			item.method_6982(60);
			item.method_48349(owner);
			item.method_35190();
			item.method_5684(true);
			world.method_8649(item);
		}
	}

	private void lightsOn() {
		SceneKit.lightsOn(world, lights, java.util.List.of(plan.crawler, plan.tomFrom, plan.center(), plan.player, plan.gift()));
	}

	private void lightsOff() {
		SceneKit.lightsOff(world, lights);
	}

	private void finish(net.minecraft.class_3222 p) {
		done = true;
		// Makes sure the gift is given even if its event never ran.
		if (!gifted) gift();
		lightsOff();
		if (!tom.method_31481()) tom.method_31472();
		if (!crawler.method_31481()) { crawler.setInReunion(false); crawler.method_31472(); }
		// Leave the player at the end of the scoot, facing as before the scene.
		if (p != null) {
			// Same end point as step's clamped scoot, so the player does not jump at the finish.
			net.minecraft.class_243 at = vec(plan.scoot.path().at(Math.min(ReunionCutscene.SCOOT, plan.scoot.length())));
			p.field_13987.method_14363(at.field_1352, at.field_1351, at.field_1350, playerYaw, playerPitch);
		}
		restorePlayer(p);
		send(p, com.obnonex.net.PenumbraPayloads.Cutscene.END);
		if (audience != null) audience.end(true);
		onDone.run();
	}

	/** Undoes the protection given to the player at the start. */
	private void restorePlayer(net.minecraft.class_3222 p) {
		// Passes back what protect reported at the start.
		SceneKit.unprotect(p, madeInvulnerable);
	}

	/** Ends the scene early; the finish callback runs only if the gift was already given. */
	void abort() {
		done = true;
		lightsOff();
		// Tom goes; Guilberte is released back to the world.
		if (!tom.method_31481()) tom.method_31472();
		// On abort Guilberte is kept: she is taken out of the reunion and made vulnerable again,
		// but not removed.
		if (!crawler.method_31481()) { crawler.setInReunion(false); crawler.method_5684(false); }
		net.minecraft.class_3222 p = ownerPlayer();
		// Release the player here too, or an abort leaves them invulnerable.
		restorePlayer(p);
		send(p, com.obnonex.net.PenumbraPayloads.Cutscene.END);
		if (audience != null) audience.end(true);
		// onDone runs only once the rewards have been dropped.
		if (gifted) onDone.run();
	}
}
