package com.obnonex.lore;

import java.util.UUID;

import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Base dos espíritos da lore (Tom, Kev, Dean, o Kev no teto): um dono, a marca de estar dentro da
 * reunião e o brilho da reunião, que vai ao cliente pelo rastreador de dados.
 */
public abstract class LoreSpirit extends class_1308 implements ReunionGlow {

    private static final class_2940<Boolean> GLOW = class_2945.method_12791(LoreSpirit.class,
            class_2943.field_13323);

    /** De quem é o espírito; null = de ninguém ainda. */
    protected UUID owner;

    /** Dentro de uma reunião: quem comanda é a cena. */
    protected boolean inReunion;

    protected LoreSpirit(class_1299<? extends LoreSpirit> type, class_1937 world) {
        super(type, world);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        builder.method_56912(GLOW, false);
    }

    public UUID owner() {
        return owner;
    }

    public void setOwner(UUID owner) {
        this.owner = owner;
    }

    /** O dono, se estiver online neste servidor. */
    public class_3222 ownerPlayer() {
        if (owner == null || !(method_37908() instanceof class_3218 w)) return null;
        return w.method_8503().method_3760().method_14602(owner);
    }

    public boolean inReunion() {
        return inReunion;
    }

    @Override
    public void setInReunion(boolean inReunion) {
        this.inReunion = inReunion;
    }

    @Override
    public boolean reunionGlow() {
        return field_6011.method_12789(GLOW);
    }

    @Override
    public void setReunionGlow(boolean glow) {
        field_6011.method_12778(GLOW, glow);
    }

    /** Um espírito com dono só aparece para o dono e para a plateia da cena. */
    @Override
    public boolean method_5680(class_3222 spectator) {
        return owner == null || owner.equals(spectator.method_5667()) || SceneAudience.sees(this, spectator);
    }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        if (owner != null) nbt.method_25927("PenumbraOwner", owner);
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        owner = nbt.method_25928("PenumbraOwner") ? nbt.method_25926("PenumbraOwner") : null;
    }
}
