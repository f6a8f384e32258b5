package com.obnonex.lore;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

/**
 * O Kev como entidade de verdade no mundo: fica no ninho ate ter dono e, depois, acompanha o dono
 * solto, grudado nas costas ou sentado no ombro.
 */
public final class KevEntity extends LoreSpirit {

    /**
     * Tracker ids follow the textual order of these static declarations: MODE, CARRIER, FOUND_AGE,
     * CALL_AGE. Moving one changes the ids.
     */
    private static final class_2940<Integer> MODE = class_2945.method_12791(KevEntity.class,
            class_2943.field_13327);

    /** Id de entidade do jogador que carrega o Kev; -1 = ninguem. */
    private static final class_2940<Integer> CARRIER = class_2945.method_12791(KevEntity.class,
            class_2943.field_13327);

    /** Onde ele ta agora: livre, nas costas ou no ombro. */
    public static final int FREE = 0, CLING = 1, SHOULDER = 2;

    /** Estado de desenho guardado pelo render entre quadros. */
    public int drawnMode = -9;
    public float blendStart;
    public float blendFromScale = 1F;
    public int blendKind;
    public class_243 blendFrom;
    public class_243 lastDrawn;
    public float lastScale = 1F;

    public KevEntity(class_1299<? extends KevEntity> type, class_1937 world) {
        super(type, world);
        method_5971();
    }

    public static class_5132.class_5133 createAttributes() {
        return class_1308.method_26828()
                .method_26868(class_5134.field_23716, 14)
                .method_26868(class_5134.field_23719, 0.3D)
                .method_26868(class_5134.field_23717, 40)
                .method_26868(class_5134.field_47761, 1.0D);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        builder.method_56912(MODE, FREE);
        builder.method_56912(CARRIER, -1);
        // FOUND_AGE and CALL_AGE are declared further down, but static init finishes before any
        // instance is built, so both are set by the time this runs.
        builder.method_56912(FOUND_AGE, -1);
        builder.method_56912(CALL_AGE, -1);
    }

    /** Idade (tickCount) em que ele foi achado. -1 = jamais achou. */
    private static final class_2940<Integer> FOUND_AGE = class_2945.method_12791(KevEntity.class,
            class_2943.field_13327);
    /** Idade (tickCount) em que ele foi chamado. -1 = jamais chamou. */
    private static final class_2940<Integer> CALL_AGE = class_2945.method_12791(KevEntity.class,
            class_2943.field_13327);
    public static final int CALL_TICKS = 44;

    /** Ticks desde que foi achado, ou -1 se nunca foi. */
    public float sinceFound(float pt) {
        int age = field_6011.method_12789(FOUND_AGE);
        // Example: found at age 100, now age 120, partial tick 0.5, so it returns 20.5.
        return age < 0 ? -1F : field_6012 + pt - age;
    }

    /** 0..1 da animacao de CHAMADO: 0 fora da janela de CALL_TICKS, sobe e desce suave (smoothstep). */
    public float calling(float pt) {
        int age = field_6011.method_12789(CALL_AGE);
        if (age < 0) return 0F;
        // Example: called at age 200, now age 211, so t = 11 / 44 = 0.25.
        float t = (field_6012 + pt - age) / (float) CALL_TICKS;
        if (t < 0F || t >= 1F) return 0F;
        // It ramps up over the first 20% of the window (about 8.8 ticks) and down over the last
        // 30% (about 13.2 ticks), holding at 1 in between.
        float up = Math.min(1F, t / 0.2F);
        float down = Math.min(1F, (1F - t) / 0.3F);
        float k = Math.min(up, down);
        // Smoothstep of k. At t = 0.05, k = 0.25 and the result is 0.15625. At t = 0.1, k = 0.5
        // and the result is 0.5.
        return k * k * (3F - 2F * k);
    }

    void markFound() {
        field_6011.method_12778(FOUND_AGE, field_6012);
    }

    void markCall() {
        field_6011.method_12778(CALL_AGE, field_6012);
    }

    public int mode() {
        return field_6011.method_12789(MODE);
    }

    public boolean stuck() {
        return mode() == CLING;
    }

    public boolean onShoulder() {
        return mode() == SHOULDER;
    }

    public int carrierId() {
        return field_6011.method_12789(CARRIER);
    }

    /** Ja tem dono? */
    public boolean found() {
        return owner != null;
    }

    /** Prende o Kev ao jogador no modo pedido e o poe no lugar certo junto dele. */
    void carry(class_3222 p, int mode) {
        owner = p.method_5667();
        // carry runs every tick while there is an owner, so the tracker is written only when the
        // value actually changes.
        if (mode() != mode) field_6011.method_12778(MODE, mode);
        if (carrierId() != p.method_5628()) field_6011.method_12778(CARRIER, p.method_5628());
        method_5875(true);
        field_5960 = true;
        method_5942().method_6340();
        follow(p);
    }

    /** Solta do jogador e volta ao modo livre. */
    void leaveCarrier() {
        if (mode() != FREE) field_6011.method_12778(MODE, FREE);
        if (carrierId() != -1) field_6011.method_12778(CARRIER, -1);
        field_5960 = false;
    }

    /** So e enviado pra quem pode ve-lo (regra do LoreServer ou plateia da cena). */
    @Override
    public boolean method_5680(class_3222 spectator) {
        return LoreServer.kevVisibleTo(spectator, this) || SceneAudience.sees(this, spectator);
    }

    @Override
    protected void method_5958() {
        super.method_5958();
        // Everything below runs only on a server world.
        if (!(method_37908() instanceof class_3218 sl)) return;
        /* durante a reuniao ele fica solto, sem carrier. */
        if (inReunion) {
            if (mode() != FREE) leaveCarrier();
            field_5960 = false;
            return;
        }
        // The stray check runs once every 40 ticks, not every tick.
        if (field_6012 % 40 == 0 && LoreServer.kevIsStray(this)) {
            method_31472();
            return;
        }
        if (owner == null) {
            /* no ninho: so olha pro jogador proximo que pode se ligar a ele. */
            method_5875(false);
            field_5960 = false;
            class_1657 near = sl.method_18460(this, 8.0);
            if (near instanceof class_3222 sp && LoreServer.kevMayBond(sp))
                method_5988().method_6226(near, 30F, 30F);
            return;
        }
        class_3222 p = ownerPlayer();
        // A missing, dead or spectating owner, or one he may not target, drops him back to free,
        // but the owner is kept.
        if (p == null || !p.method_5805() || p.method_7325() || !LoreServer.kevMayTarget(p)) {
            if (mode() != FREE) {
                leaveCarrier();
                method_5875(false);
            }
            return;
        }
        /* dono em outra dimensao: vai atras dele a cada 20 ticks. */
        if (p.method_37908() != sl) {
            if (field_6012 % 20 == 0) LoreServer.kevToCarrier(this, p);
            return;
        }
        int want = Chapter2Server.kevMode(p);
        // A mode of 0 leaves the current mode and carrier untouched. This method never releases
        // him in that case.
        if (want == 0) return;
        carry(p, want);
    }

    private void follow(class_3222 p) {
        // The spot is recomputed from the player's live yaw, position and sneak state each time.
        class_243 at = spot(p, mode(), p.method_36454(), p.method_19538(), p.method_18276());
        method_5808(at.field_1352, at.field_1351, at.field_1350, p.method_36454(), 0F);
        method_5636(p.method_36454());
        method_5847(p.method_5791());
        /* teleporte seco a cada tick: sem velocidade nem queda acumulada. */
        method_18799(class_243.field_1353);
        field_6017 = 0F;
    }

    /**
     * Onde o Kev fica em relacao ao jogador: no ombro direito, ou um pouco atras e acima dos pes.
     * Agachado, tudo desce um pouco.
     */
    public static class_243 spot(class_1297 p, int mode, float yaw, class_243 feet, boolean sneaking) {
        double rad = Math.toRadians(yaw);
        // Forward vector for the yaw. At yaw 0 forward is (0, +1) on z, and right is (-1, 0) on x.
        double fx = -Math.sin(rad), fz = Math.cos(rad);
        double rx = -fz, rz = fx;
        double drop = sneaking ? 0.30 : 0.0;
        // Example at yaw 0, standing: the shoulder sits at feet + (-0.42, 1.38, +0.28), and the
        // back at feet + (0, 0.55, -0.32).
        if (mode == SHOULDER) {
            return new class_243(
                    feet.field_1352 + rx * SHOULDER_SIDE + fx * SHOULDER_FORWARD,
                    feet.field_1351 + SHOULDER_UP - drop,
                    feet.field_1350 + rz * SHOULDER_SIDE + fz * SHOULDER_FORWARD);
        }
        return new class_243(
                feet.field_1352 - fx * BACK_OFF,
                feet.field_1351 + BACK_UP - drop,
                feet.field_1350 - fz * BACK_OFF);
    }

    public static final double BACK_OFF = 0.32;     /* blocos atras do pe */
    public static final double BACK_UP = 0.55;      /* altura acima do pe, nas costas */
    public static final double SHOULDER_SIDE = 0.42;
    public static final double SHOULDER_UP = 1.38;
    public static final double SHOULDER_FORWARD = 0.28;

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10569("PenumbraMode", mode());
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        int m = nbt.method_10550("PenumbraMode");
        /* sem dono = no ninho = livre, nao importa o que tava salvo. */
        field_6011.method_12778(MODE, owner == null ? FREE : Math.max(0, Math.min(2, m)));
    }

    /** Descricao curta do estado, com o comeco do UUID do dono. */
    public String describe() {
        String m = switch (mode()) {
            case CLING -> "nas costas";
            case SHOULDER -> "no ombro";
            default -> owner == null ? "no ninho" : "solto";
        };
        // The UUID text is always 36 characters, so the first 8 always exist.
        return m + (owner == null ? "" : " ->" + owner.toString().substring(0, 8));
    }

}
