package com.obnonex.client;

import com.obnonex.PenumbraMain;
import com.obnonex.core.CrtEffects;
import com.obnonex.core.GlimpsePose;
import com.obnonex.core.HorrorState;
import com.obnonex.core.JumpscareSequence;
import com.obnonex.core.TomAmbush;
import com.obnonex.core.TomHome;
import com.obnonex.glimpse.GlimpseEntity;

import java.util.Locale;
import java.util.Random;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2533;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_746;

/**
 * Emboscada de Tom no cliente: uma GlimpseEntity local aparece diante da
 * jogadora ou junto a uma porta por alguns ticks e some num jumpscare.
 * Marcador sem posição = corte seco: só o susto.
 */
public final class TomAmbushClient {
	private TomAmbushClient() {}

	/** IDs negativos, longe de qualquer id que o servidor vá emitir. */
	static final int ENTITY_ID_BASE = -1_056_964_608;

	private static final Random RND = new Random();

	private static boolean registered;
	private static int ids;
	private static GlimpseEntity shown;
	private static TomAmbush.Moment moment;
	private static int hold = -1;

	/** {@code false} quando o tipo não é de emboscada ou não há mundo para ela. */
	public static boolean play(String type) {
		Object[] p = TomAmbush.parseFx(type);
		if (p == null) return false;
		// The tick handler is registered once, on the first valid ambush type.
		if (!registered) {
			registered = true;
			ClientTickEvents.END_CLIENT_TICK.register(TomAmbushClient::onTick);
		}
		class_310 mc = class_310.method_1551();
		class_638 w = mc.field_1687;
		class_746 pl = mc.field_1724;
		if (w == null || pl == null || CutsceneClient.active()) return false;

		TomAmbush.Moment m = (TomAmbush.Moment) p[0];
		int[] block = (int[]) p[1];
		// Any earlier apparition is removed first, so only one is ever shown.
		clear(w);
		moment = m;
		if (!m.placed) {
			log("%s: corte seco, sem prelúdio", m.pt);
			if (!JumpscareClient.trigger(JumpscareSequence.Face.TOM, false)) sting();
			moment = null;
			return true;
		}
		class_243 at = m == TomAmbush.Moment.DOOR && block != null
				? gap(w, pl, new class_2338(block[0], block[1], block[2])) : front(w, pl);
		if (at == null) {
			log("%s: sem lugar para ele, só o rosto", m.pt);
			jump(w, null);
			return true;
		}
		class_243 eye = pl.method_33571();
		// Yaw that faces the player, in Minecraft's convention of atan2(-dx, dz).
		float yaw = (float) Math.toDegrees(Math.atan2(-(eye.field_1352 - at.field_1352), eye.field_1350 - at.field_1350));
		GlimpseEntity e = new GlimpseEntity(GlimpseEntity.TYPE, w);
		ids = (ids + 1) & 0xffff;
		e.method_5838(ENTITY_ID_BASE - ids);
		e.method_5808(at.field_1352, at.field_1351, at.field_1350, yaw, 0f);
		e.setPose(GlimpsePose.STAND, RND.nextInt(1 << 16));
		e.tilt = 12f + RND.nextFloat() * 14f;
		w.method_53875(e);
		shown = e;
		hold = TomAmbush.holdTicks(RND);
		HorrorState.setTension(1f);
		log("%s: ele está ali, a %.1f blocos (%d ticks, depois o rosto)", m.pt,
				Math.sqrt(at.method_1028(pl.method_23317(), at.field_1351, pl.method_23321())), hold);
		return true;
	}

	/**
	 * Ponto livre diante da jogadora: tenta algumas distâncias e desvios
	 * laterais até achar pés e cabeça fora de blocos sólidos.
	 */
	static class_243 front(class_638 w, class_746 pl) {
		class_243 look = pl.method_5828(1f);
		// The 1e-6 floor avoids dividing by zero when looking straight up or down.
		double h = Math.max(1e-6, Math.hypot(look.field_1352, look.field_1350));
		double sx = -look.field_1350 / h;
		double sz = look.field_1352 / h;
		// Each pair is {distance ahead, sideways offset}, tried in order with the closest last.
		double[][] tries = {{1.6, 0}, {1.2, 0}, {1.3, .7}, {1.3, -.7}, {.8, 0}, {.55, 0}};
		for (double[] t : tries) {
			double[] f = TomAmbush.front(look.field_1352, look.field_1350, t[0]);
			double x = pl.method_23317() + f[0] + sx * t[1];
			double z = pl.method_23321() + f[1] + sz * t[1];
			class_2338 feet = class_2338.method_49637(x, pl.method_23318() + 0.1, z);
			if (w.method_8320(feet).method_51366() || w.method_8320(feet.method_10084()).method_51366()) continue;
			return new class_243(x, pl.method_23318(), z);
		}
		return null;
	}

	/**
	 * Ponto junto à porta: num alçapão abaixo da jogadora, a cabeça surge no
	 * próprio bloco; senão, um passo dado por {@link TomHome#outsideStep};
	 * sem espaço ali, cai em {@link #front}.
	 */
	static class_243 gap(class_638 w, class_746 pl, class_2338 b) {
		class_243 eye = pl.method_33571();
		// A trapdoor at least half a block below the feet puts the head 0.35 above the block,
		// whatever the pose's head height.
		if (b.method_10264() <= pl.method_23318() - 0.5 && w.method_8320(b).method_26204() instanceof class_2533) {
			return new class_243(b.method_10263() + 0.5, b.method_10264() + 0.35 - GlimpsePose.STAND.headY, b.method_10260() + 0.5);
		}
		int[] st = TomHome.outsideStep(b.method_10263() + 0.5 - eye.field_1352, b.method_10260() + 0.5 - eye.field_1350);
		class_2338 far = b.method_10069(st[0], 0, st[1]);
		if (w.method_8320(far).method_51366() || w.method_8320(far.method_10084()).method_51366()) {
			return front(w, pl);
		}
		// Placed 0.9 of the way along the outward step from the door's center.
		return new class_243(b.method_10263() + 0.5 + st[0] * .9, b.method_10264(), b.method_10260() + 0.5 + st[1] * .9);
	}

	static void onTick(class_310 mc) {
		// A hold of -1 means no ambush is pending.
		if (hold < 0) return;
		class_638 w = mc.field_1687;
		// The world is gone, so the reference is dropped without removal.
		if (w == null || mc.field_1724 == null) {
			shown = null;
			hold = -1;
			return;
		}
		if (mc.method_1493()) return;
		// Sumiu sozinha: nada a remover depois.
		if (shown != null && shown.method_31481()) {
			shown = null;
		}
		if (shown != null) {
			// Encara a jogadora enquanto espia.
			class_243 eye = mc.field_1724.method_33571();
			float yaw = (float) Math.toDegrees(Math.atan2(-(eye.field_1352 - shown.method_23317()), eye.field_1350 - shown.method_23321()));
			shown.method_36456(yaw);
			shown.method_5847(yaw);
		}
		// It fires when the countdown reaches 0, so a hold of 1 fires on the next unpaused tick.
		if (--hold > 0) return;
		hold = -1;
		jump(w, shown);
		shown = null;
	}

	/** Dispara o rosto; a entidade some quando o susto pede, ou só o tranco se o jumpscare estiver desligado. */
	private static void jump(class_638 w, GlimpseEntity e) {
		TomAmbush.Moment m = moment;
		// The moment is cleared before the jumpscare so it is never reused.
		moment = null;
		Runnable gone = () -> {
			// It removes the entity only if it still exists in the same world.
			if (e != null && !e.method_31481() && e.method_37908() == w) {
				w.method_2945(e.method_5628(), class_1297.class_5529.field_26999);
			}
		};
		boolean ok = ScareChoreoClient.jumpscare(JumpscareSequence.Face.TOM, gone,
				"emboscada " + (m == null ? "?" : m.id()), true);
		if (!ok) sting();
		log("%s: rosto%s", m == null ? "?" : m.pt, ok ? "" : " (jumpscare desligado: só o susto)");
	}

	/** O tranco sem rosto: tensão cheia, piscada de susto e o CRT. */
	private static void sting() {
		HorrorState.setTension(1f);
		BlinkClient.scare();
		if (PenumbraClient.config().glimpseTvPulse) {
			CrtEffects.pulse(0.35f, 8);
		}
	}

	private static void clear(class_638 w) {
		if (shown != null && !shown.method_31481() && shown.method_37908() == w) {
			w.method_2945(shown.method_5628(), class_1297.class_5529.field_26999);
		}
		shown = null;
		hold = -1;
	}

	static void log(String fmt, Object... args) {
		PenumbraMain.LOG.info("Penumbra[emboscada] cliente {}", String.format(Locale.ROOT, fmt, args));
	}
}
