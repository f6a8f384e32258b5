/*
 * Runs each client tick to find the nearest Tom-type figure (glimpses and living Toms) and the
 * nearest crawler within SCAN blocks, feed both to a shared TensionCamera and publish the
 * resulting tension. The static CAM, TOM, GUI and FRAME objects are reused every tick, so the
 * threats are cleared before each scan and consider keeps only closer candidates. A crawler that
 * stays nearest and in sight builds a slow stalk value, read back through stalkGlow. After the
 * camera update, sounds compares the camera's unseen and stare levels with the previous tick to
 * trigger one-shot cues.
 */
package com.obnonex.client;

import com.obnonex.core.HorrorState;
import com.obnonex.core.PenumbraConfig;
import com.obnonex.core.PenumbraDifficulty;
import com.obnonex.core.TensionCamera;
import com.obnonex.crawler.CrawlerEntity;
import com.obnonex.glimpse.GlimpseEntity;
import com.obnonex.lore.TomEntity;

import java.util.Locale;

import net.minecraft.class_1109;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_156;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3959;
import net.minecraft.class_638;
import net.minecraft.class_746;

/**
 * Orquestração cliente da câmera de tensão. Escaneia aparições de Tom e
 * crawlers a cada tick, publica presença/stalk para os demais sistemas e
 * toca as sugestões sonoras locais (tinnitus e drone de presença) quando a
 * tensão cruza seus limiares.
 */
public final class TensionClient {
	private TensionClient() {}

	/** Alcance de varredura (blocos). */
	static final double SCAN = 64.0;

	private static final TensionCamera CAM = new TensionCamera();
	private static final TensionCamera.Threat TOM = new TensionCamera.Threat();
	private static final TensionCamera.Threat GUI = new TensionCamera.Threat();
	private static final TensionCamera.Frame FRAME = new TensionCamera.Frame();

	/**
	 * NaN never equals any time, so the first frame call always samples.
	 */
	private static double frameAt = Double.NaN;
	/**
	 * Starting far in the past lets the first cue pass its cooldown check.
	 */
	private static double lastHum = -1e3;
	private static double lastDrone = -1e3;
	/**
	 * Previous-tick levels, kept so sounds fires only on an upward crossing.
	 */
	private static double prevUnseen;
	private static double prevStare;

	/**
	 * Crawler the stalk value is locked onto, or -1 when none.
	 */
	private static int stalkId = -1;
	private static float stalk;

	/**
	 * Divides the clock reading by 1e9, so cooldowns and frame times here are in seconds.
	 */
	static double now() {
		return class_156.method_648() / 1.0e9;
	}

	public static void onTick(class_310 mc) {
		double now = now();
		class_638 w = mc.field_1687;
		class_746 pl = mc.field_1724;
		PenumbraConfig c = PenumbraClient.config();
		// With no world or player, the camera still gets empty threats, zero strength and blocked,
		// and the stalk resets.
		if (w == null || pl == null) {
			CAM.update(TOM.clear(), GUI.clear(), 0f, true, now);
			stalk = 0f;
			return;
		}
		if (mc.method_1493()) return;

		boolean blocked = CutsceneClient.active() || Chapter2Client.memoryPlaying() || Chapter3Client.memoryPlaying()
				|| HouseMemoryClient.playing()
				|| FinaleClient.active() || mc.field_1755 != null || pl.method_7325()
				|| JumpscareClient.active();

		// Both threats are reset before scanning; consider then accepts an entity only if it is
		// nearer than the current distance.
		TOM.clear();
		GUI.clear();
		class_243 eye = pl.method_33571();
		class_243 look = pl.method_5828(1f);
		class_238 box = new class_238(pl.method_24515()).method_1014(SCAN);
		for (GlimpseEntity g : w.method_8390(GlimpseEntity.class, box, e -> !e.method_31481())) {
			consider(TOM, g, w, eye, look, mc, false);
		}
		for (TomEntity t : w.method_8390(TomEntity.class, box, e -> e.method_5805() && !e.reunionGlow())) {
			consider(TOM, t, w, eye, look, mc, false);
		}
		int seenCrawler = -1;
		for (CrawlerEntity cr : w.method_8390(CrawlerEntity.class, box, e -> e.method_5805() && !e.hidden())) {
			// A drop in GUI.distance means this crawler became the nearest; it counts as seen only
			// if visible, and a nearer hidden one cancels the earlier pick.
			double before = GUI.distance;
			consider(GUI, cr, w, eye, look, mc, true);
			if (GUI.distance < before && GUI.seen) seenCrawler = cr.method_5628();
			else if (GUI.distance < before) seenCrawler = -1;
		}

		// Stalk visível: a criatura mais próxima e à vista ganha presença lenta.
		if (seenCrawler >= 0 && seenCrawler != stalkId && stalk < 0.05f) stalkId = seenCrawler;
		// The lock moves to a new crawler only once stalk has faded below 0.05; it then rises 0.07
		// per tick (about 15 ticks to 1) and falls 0.035 per tick (about 29 ticks to 0).
		if (seenCrawler >= 0 && seenCrawler == stalkId) stalk = Math.min(1f, stalk + 0.07f);
		else stalk = Math.max(0f, stalk - 0.035f);

		// Strength stays zero unless both the tension camera and visuals settings are on.
		float strength = 0f;
		if (c.tensionCamera && c.visualsEnabled) {
			PenumbraDifficulty d = ModeClient.mode().effective(HorrorState.difficulty(c.defaultDifficulty()));
			strength = c.tensionStrength * TensionCamera.difficultyScale(d);
		}
		CAM.update(TOM, GUI, strength, blocked, now);

		// Tensão global publicada a partir do frame da câmera, salvo quando bloqueada.
		TensionCamera.Frame f = frame(now);
		// Only tension above 0.05 is pushed, so the camera never lowers the global value to near
		// zero.
		if (!blocked && f.tension > 0.05) {
			HorrorState.setTension((float) f.tension);
		}

		// Logs once every 20 world ticks while the self-test runs.
		if (SelfTest.active() && CAM.active() && w.method_8510() % 20L == 0) {
			PenumbraClient.LOG.info("Penumbra: {} | fov x{} roll {} mouse x{} mundo x{}",
					debug(), String.format(Locale.ROOT, "%.3f", f.fovMul),
					String.format(Locale.ROOT, "%.2f", f.roll),
					String.format(Locale.ROOT, "%.2f", f.mouse),
					String.format(Locale.ROOT, "%.2f", f.worldGain));
		}

		sounds(mc, now);
	}

	/** Pulsos sonoros de presença, com cooldown próprio. */
	private static void sounds(class_310 mc, double now) {
		float vol = PenumbraClient.config().caveVolume;
		// Needs a rising crossing and a 25 s gap: unseen going 0.40 to 0.50 at now=100 with
		// lastHum=60 plays.
		if (CAM.unseen > 0.45 && prevUnseen <= 0.45 && now - lastHum > 25.0) {
			lastHum = now;
			mc.method_1483().method_4873(class_1109.method_4757(
					class_3414.method_47908(class_2960.method_60655("penumbra", "tinnitus")), 1.0f, 0.12f * vol));
		}
		if (CAM.stare > 0.5 && prevStare <= 0.5 && now - lastDrone > 30.0) {
			lastDrone = now;
			mc.method_1483().method_4873(class_1109.method_4757(
					class_3414.method_47908(class_2960.method_60655("penumbra", "presence")), 0.85f, 0.35f * vol));
		}
		prevUnseen = CAM.unseen;
		prevStare = CAM.stare;
	}

	private static void consider(TensionCamera.Threat th, class_1297 e, class_638 w, class_243 eye, class_243 look,
			class_310 mc, boolean crawler) {
		// Aims at 80% of entity height, at least 0.3 blocks up.
		class_243 head = e.method_19538().method_1031(0, Math.max(0.3, e.method_17682() * 0.8), 0);
		class_243 to = head.method_1020(eye);
		double d = to.method_1033();
		if (d >= th.distance || d > SCAN) return;
		th.present = true;
		th.distance = d;
		class_243 dir = d > 1e-4 ? to.method_1021(1.0 / d) : look;
		// Half-angle is half the option value plus 5 degrees, capped at 55; a value of 70 gives 40
		// degrees, cos about 0.766.
		double half = Math.toRadians(Math.min(55.0, mc.field_1690.method_41808().method_41753() * 0.5 + 5.0));
		boolean onScreen = dir.method_1026(look) > Math.cos(half);
		th.seen = onScreen && clear(w, eye, head, mc.field_1724);

		class_1309 le = e instanceof class_1309 l ? l : null;
		double yaw = Math.toRadians(le != null ? le.method_5791() : e.method_36454());
		class_243 fwd = new class_243(-Math.sin(yaw), 0, Math.cos(yaw));
		class_243 back = new class_243(-dir.field_1352, 0, -dir.field_1350);
		double bl = back.method_1033();
		// Looking means the entity's facing is within 35 degrees of the direction back to the
		// player; crawlers never count.
		th.looking = !crawler && bl > 1e-3 && fwd.method_1026(back.method_1021(1.0 / bl)) > Math.cos(Math.toRadians(35));
		if (crawler) {
			CrawlerEntity c = (CrawlerEntity) e;
			// Horizontal velocity from current minus previous position; closing is positive when
			// moving toward the player.
			class_243 v = new class_243(c.method_23317() - c.field_6014, 0, c.method_23321() - c.field_5969);
			double closing = -v.method_1026(new class_243(dir.field_1352, 0, dir.field_1350));
			th.chasing = c.crawlerFlag(8) || c.crawlerFlag(32)
					|| (closing > 0.12 && d < 30) || HorrorState.hunted() >= 0.85f;
		}
	}

	/** Linha de visada bloco-a-bloco até o busto; vidro não tapa ninguém. */
	private static boolean clear(class_638 w, class_243 from, class_243 to, class_1297 viewer) {
		class_239 r = w.method_17742(new class_3959(from, to,
				class_3959.class_3960.field_23142, class_3959.class_242.field_1348,
				viewer));
		// Visible if the block ray misses, or stops within 1 block of the head (squared distance
		// under 1).
		return r.method_17783() == class_239.class_240.field_1333
				|| r.method_17784().method_1025(to) < 1.0;
	}

	/** Frame amostrado uma vez por instante e reutilizado. */
	public static TensionCamera.Frame frame(double now) {
		// Repeated calls at the same time reuse one sample.
		if (now != frameAt) {
			frameAt = now;
			CAM.sample(now, TensionCamera.heart(now, 108), FRAME);
		}
		return FRAME;
	}

	public static boolean active() {
		return CAM.active();
	}

	/** Presença agregada (0..1). */
	public static float presence() {
		// Example: unseen 0.3, stare 0.6, chase 0.2 gives max(0.3, 0.6 × 0.8) = 0.48.
		return (float) Math.max(CAM.unseen, Math.max(CAM.stare, CAM.chase) * 0.8);
	}

	/** Brilho extra do stalk fixado numa criatura. */
	public static float stalkGlow(CrawlerEntity e) {
		// Zero for any crawler other than the locked one or while it is hidden.
		return e != null && e.method_5628() == stalkId && !e.hidden() ? stalk : 0f;
	}

	public static String debug() {
		return String.format(Locale.ROOT, "tensão: oculto %.2f visto %.2f encarando %.2f perseguição %.2f",
				CAM.unseen, CAM.seen, CAM.stare, CAM.chase);
	}
}
