/*
 * Runs a per-player showcase session on the server, driven by operation packets from the client.
 * The "inicio" operation saves a snapshot in a Saved entry keyed by the player's UUID. It holds
 * position, game mode, abilities, health, effects, inventory, lore state, three overworld game
 * rules, and weather and time. Later operations teleport the player between stations or run
 * commands. "fim" only stamps an end tick; the end-of-tick handler then restores once the lore is
 * free or 600 ticks have passed. Disconnecting and restarting also go through restore, which
 * removes the entry first, so each snapshot is applied at most once.
 */
package com.obnonex.showcase;

import com.obnonex.PenumbraMain;
import com.obnonex.net.PenumbraPayloads;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Lado servidor da vitrine: executa as operações pedidas pelo cliente, salva o jogador e o mundo
 * no início e restaura tudo no fim ou na desconexão.
 */
public final class ShowcaseServer {
    private ShowcaseServer() {}

    /**
     * Snapshot written by begin and read back by restore; one instance lives in ACTIVE for each
     * player with a running session.
     */
    static final class Saved {
        net.minecraft.class_5321<net.minecraft.class_1937> dim;
        double x, y, z;
        float yaw, pitch;
        net.minecraft.class_1934 mode;
        boolean invulnerable, flying, allowFlying;
        float health;
        final List<net.minecraft.class_1293> effects = new ArrayList<>();
        /**
         * Index i holds inventory slot i, filled in slot order by begin and written back slot by
         * slot by restore.
         */
        final List<net.minecraft.class_1799> inventory = new ArrayList<>();

        /** Estado da lore salvo no início. */
        com.obnonex.core.lore.LoreState lore;

        boolean daylight, weatherCycle, mobSpawning, raining, thundering;
        long time;
        /**
         * Wall-clock milliseconds at begin, used only for the duration logged by restore; for
         * example, 95300 ms elapsed logs as 95.3 s.
         */
        long startMs;

        /** Posição do jogador no início; âncora das estações no mundo principal. */
        net.minecraft.class_2338 base;

        /** Tick do fim (-1 enquanto a cena roda); o jogador é solto quando a lore fica livre
         * ou depois de 600 ticks. */
        long endAt = -1;
        /**
         * Reason sent with "fim" and printed by restore.
         */
        String endWhy = "";
    }

    /**
     * A key here marks a running session; restore removes it before doing anything else.
     */
    private static final Map<UUID, Saved> ACTIVE = new HashMap<>();
    /**
     * Counter that advances only while ACTIVE is non-empty; endAt values are stamped from it and
     * compared against it.
     */
    private static long tick;

    public static void register() {
        ServerPlayNetworking.registerGlobalReceiver(PenumbraPayloads.ShowcaseOp.ID, (payload, ctx) -> {
            class_3222 p = ctx.player();
            // só operadores (nível 2) ou o dono do servidor; os demais são ignorados
            if (!p.method_5687(2) && !ctx.server().method_19466(p.method_7334())) return;
            // Any exception from an operation, such as a short or non-numeric "ir" argument, is
            // logged with the op and arg and then swallowed.
            try {
                op(p, payload.op(), payload.arg());
            } catch (Exception e) {
                PenumbraMain.LOG.error("Penumbra[vitrine] erro no servidor em '{} {}'",
                        payload.op(), payload.arg(), e);
            }
        });

        ServerTickEvents.END_SERVER_TICK.register((MinecraftServer server) -> {
            // Because of short-circuiting, tick only advances while sessions exist, and the loop
            // runs on every fifth of those ticks.
            if (ACTIVE.isEmpty() || ++tick % 5 != 0) return;
            // The loop iterates over a copy of the keys because restore removes entries from
            // ACTIVE during it.
            for (UUID id : new ArrayList<>(ACTIVE.keySet())) {
                class_3222 p = server.method_3760().method_14602(id);
                Saved sv = ACTIVE.get(id);
                if (p != null && sv.endAt >= 0) {
                    // Fim pedido: espera a lore terminar a cena, no máximo 600 ticks, e então restaura.
                    boolean busy;
                    try { busy = com.obnonex.lore.ShowcaseHooks.busy(p); }
                    catch (Exception e) { busy = false; }
                    // Example: "fim" at tick 1000 releases the player once the lore reports free,
                    // or at the first checked tick past 1600, which is 1605.
                    if (!busy || tick - sv.endAt > 600) restore(p, sv.endWhy);
                } else if (p != null && ServerPlayNetworking.canSend(p, PenumbraPayloads.ShowcaseStatus.ID)) {
                    // A cada 5 ticks informa ao cliente se a lore ainda está ocupada com o jogador.
                    boolean busy;
                    try { busy = com.obnonex.lore.ShowcaseHooks.busy(p); }
                    catch (Exception e) { busy = false; } // falha na lore conta como livre
                    ServerPlayNetworking.send(p, new PenumbraPayloads.ShowcaseStatus(busy));
                }
            }
        });

        // Sair durante a vitrine restaura o jogador e o mundo.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            // Only players with a session are restored; others disconnect without any change.
            if (ACTIVE.containsKey(handler.field_14140.method_5667()))
                restore(handler.field_14140, "desconectou");
        });
    }

    /**
     * Dispatches one client request; unknown names are only logged.
     */
    static void op(class_3222 p, String op, String arg) {
        switch (op) {
            case "inicio" -> begin(p, arg);
            case "ir" -> go(p, arg);
            // Runs arg as a command from the player's own source, made silent as in run but
            // without raising the permission level to 4.
            case "cmd" -> p.method_5682().method_3734().method_44252(
                    p.method_5671().method_9217(), arg);
            case "limpa" -> com.obnonex.lore.ShowcaseHooks.cleanup(p);
            case "casa_eco" -> {
                if (!com.obnonex.lore.ShowcaseHooks.house(p, arg))
                    PenumbraMain.LOG.warn("Penumbra[vitrine] casa {} não construída", arg);
            }
            // Without a session this does nothing. A second "fim" moves endAt forward and replaces
            // the reason.
            case "fim" -> {
                // limpa as cenas e marca o fim; o tick solta o jogador quando a lore ficar livre
                Saved sv = ACTIVE.get(p.method_5667());
                if (sv != null) {
                    com.obnonex.lore.ShowcaseHooks.cleanup(p);
                    sv.endAt = tick;
                    sv.endWhy = arg;
                }
            }
            default -> PenumbraMain.LOG.warn("Penumbra[vitrine] operação desconhecida: {}", op);
        }
    }

    /**
     * If a session is already running, it is restored first, so the new snapshot records the
     * player's real state rather than the already altered one. The mode argument is only logged.
     */
    private static void begin(class_3222 p, String mode) {
        if (ACTIVE.containsKey(p.method_5667())) restore(p, "reinício");
        Saved s = new Saved();
        s.dim = p.method_37908().method_27983();
        s.x = p.method_23317(); s.y = p.method_23318(); s.z = p.method_23321();
        s.yaw = p.method_36454(); s.pitch = p.method_36455();
        s.mode = p.field_13974.method_14257();
        s.invulnerable = p.method_31549().field_7480;
        s.flying = p.method_31549().field_7479;
        s.allowFlying = p.method_31549().field_7478;
        s.health = p.method_6032();
        for (net.minecraft.class_1293 e : p.method_6026()) s.effects.add(new net.minecraft.class_1293(e));
        for (int i = 0; i < p.method_31548().method_5439(); i++) s.inventory.add(p.method_31548().method_5438(i).method_7972());
        // The lore state is saved before anything below changes the player or the world.
        s.lore = com.obnonex.lore.ShowcaseHooks.saveLore(p);

        MinecraftServer server = p.method_5682();
        // World settings are read and changed in the overworld only, whatever dimension the player
        // is in.
        net.minecraft.class_3218 overworld = server.method_30002();
        net.minecraft.class_1928 rules = overworld.method_8450();
        s.daylight = rules.method_8355(net.minecraft.class_1928.field_19396);
        s.weatherCycle = rules.method_8355(net.minecraft.class_1928.field_19406);
        s.mobSpawning = rules.method_8355(net.minecraft.class_1928.field_19390);
        s.raining = overworld.method_8419();
        s.thundering = overworld.method_8546();
        s.time = overworld.method_8532();
        s.startMs = System.currentTimeMillis();
        // Anchor that go adds to overworld x and z.
        s.base = p.method_24515();
        // The session is registered before the changes below, so if one of them throws, a later
        // "fim" or disconnect can still restore.
        ACTIVE.put(p.method_5667(), s);

        // The three boolean rules read above are switched off; restore writes back the saved
        // values.
        rules.<net.minecraft.class_1928.class_4310>method_20746(net.minecraft.class_1928.field_19396).method_20758(false, server);
        rules.<net.minecraft.class_1928.class_4310>method_20746(net.minecraft.class_1928.field_19406).method_20758(false, server);
        rules.<net.minecraft.class_1928.class_4310>method_20746(net.minecraft.class_1928.field_19390).method_20758(false, server);
        overworld.method_27910(12000, 0, false, false);

        p.method_7336(net.minecraft.class_1934.field_9215);
        p.method_31549().field_7480 = true;
        // Ability fields are changed directly and then sent with method_7355; restore does the
        // same after its own changes.
        p.method_7355();
        // efeitos sem fim e sem partículas enquanto a vitrine durar
        p.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5907, -1, 255, false, false));
        p.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5922, -1, 255, false, false));
        p.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5924, -1, 255, false, false));
        p.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5918, -1, 0, false, false));
        p.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5906, -1, 0, false, false));
        PenumbraMain.LOG.info("Penumbra[vitrine] início ({}) para {} em {} ({}), modo de jogo era {}",
                mode, p.method_5477().getString(), s.base.method_23854(),
                s.dim.method_29177(), s.mode.method_8381());
    }

    /**
     * arg is "dim x y z yaw pitch" separated by whitespace, and any first word other than nether
     * or end means the overworld. Example: "overworld 3 70 -2 90 0" with base (100, 64, 200) lands
     * at x 103.5, y 70, z 198.5.
     */
    private static void go(class_3222 p, String arg) {
        Saved s = ACTIVE.get(p.method_5667());
        String[] q = arg.trim().split("\\s+");
        net.minecraft.class_5321<net.minecraft.class_1937> dim = switch (q[0]) {
            case "nether" -> net.minecraft.class_1937.field_25180;
            case "end" -> net.minecraft.class_1937.field_25181;
            default -> net.minecraft.class_1937.field_25179;
        };
        double x = Double.parseDouble(q[1]), y = Double.parseDouble(q[2]), z = Double.parseDouble(q[3]);
        float yaw = Float.parseFloat(q[4]), pitch = Float.parseFloat(q[5]);
        // no mundo principal x e z são relativos à base
        if (dim == net.minecraft.class_1937.field_25179 && s != null) {
            x += s.base.method_10263() + 0.5; z += s.base.method_10260() + 0.5;
        }
        net.minecraft.class_3218 world = p.method_5682().method_3847(dim);
        // If the dimension has no loaded world, the call returns silently with no floor and no
        // teleport.
        if (world == null) return;
        // piso 3x3 sob o destino, conforme a dimensão, só onde há ar
        net.minecraft.class_2338 under = net.minecraft.class_2338.method_49637(x, y - 1, z);
        world.method_22350(under); // carrega o chunk do destino
        net.minecraft.class_2680 floor = dim == net.minecraft.class_1937.field_25180 ? net.minecraft.class_2246.field_10515.method_9564()
                : (dim == net.minecraft.class_1937.field_25181 ? net.minecraft.class_2246.field_10471.method_9564()
                : net.minecraft.class_2246.field_10340.method_9564());
        // Covers the 3x3 square centred on the block below the target; blocks that are already
        // there are kept.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                net.minecraft.class_2338 pos = under.method_10069(dx, 0, dz);
                if (world.method_8320(pos).method_26215()) world.method_8501(pos, floor);
            }
        }
        p.field_6017 = 0f;
        p.method_14251(world, x, y, z, yaw, pitch);
        PenumbraMain.LOG.info("Penumbra[vitrine] estação em {} {} ({})", dim.method_29177(),
                net.minecraft.class_2338.method_49637(x, y, z).method_23854(), arg);
    }

    /** Executa um comando como o jogador, com nível de permissão 4 e em silêncio. */
    private static void run(class_3222 p, String cmd) {
        // Used by restore for its entity kill commands.
        p.method_5682().method_3734().method_44252(
                p.method_5671().method_9206(4).method_9217(), cmd);
    }

    /** Devolve o jogador e o mundo ao estado salvo; usado no fim, no reinício e na desconexão. */
    private static void restore(class_3222 p, String why) {
        // Removing the entry first makes repeated calls from the tick, begin or disconnect return
        // at once.
        Saved s = ACTIVE.remove(p.method_5667());
        if (s == null) return;
        net.minecraft.server.MinecraftServer server = p.method_5682();

        // desfaz as cenas da lore
        try { com.obnonex.lore.ShowcaseHooks.cleanup(p); } catch (Exception e) {
            PenumbraMain.LOG.error("Penumbra[vitrine] erro limpando as cenas", e);
        }
        // Mata as figuras da Penumbra que tenham ficado vivas, em todas as dimensões.
        for (String dim : new String[]{"overworld", "the_nether", "the_end"})
            for (String t : new String[]{"kev", "dean", "kailan", "tom", "crawler", "glimpse"})
                run(p, "execute in minecraft:" + dim + " run kill @e[type=penumbra:" + t + "]");

        // descongela o tick do servidor, se estiver congelado
        if (server.method_54833().method_54754()) server.method_54833().method_54675(false);
        net.minecraft.class_3218 overworld = server.method_30002();
        net.minecraft.class_1928 rules = overworld.method_8450();
        rules.<net.minecraft.class_1928.class_4310>method_20746(net.minecraft.class_1928.field_19396).method_20758(s.daylight, server);
        rules.<net.minecraft.class_1928.class_4310>method_20746(net.minecraft.class_1928.field_19406).method_20758(s.weatherCycle, server);
        rules.<net.minecraft.class_1928.class_4310>method_20746(net.minecraft.class_1928.field_19390).method_20758(s.mobSpawning, server);
        // Time is set back to the value saved at begin.
        overworld.method_29199(s.time);
        // The old weather durations are not kept: the saved raining flag picks one of two fixed
        // calls, and thundering is kept only when it was raining.
        if (s.raining) overworld.method_27910(0, 6000, true, s.thundering);
        else overworld.method_27910(6000, 0, false, false);

        net.minecraft.class_3218 back = server.method_3847(s.dim);
        // If the saved dimension has no world, the player is returned to the overworld.
        if (back == null) back = overworld;
        p.field_6017 = 0f;
        p.method_14251(back, s.x, s.y, s.z, s.yaw, s.pitch);
        p.method_7336(s.mode);
        p.method_31549().field_7480 = s.invulnerable;
        // Flying is allowed if it was allowed before or if the saved mode is either of two modes.
        // Flying itself stays on only when it is allowed.
        p.method_31549().field_7478 = s.allowFlying
                || s.mode == net.minecraft.class_1934.field_9220 || s.mode == net.minecraft.class_1934.field_9219;
        p.method_31549().field_7479 = s.flying && p.method_31549().field_7478;
        p.method_7355();
        // Called before the saved effects are reapplied, so the effects added by begin do not
        // stay.
        p.method_6012();
        for (net.minecraft.class_1293 e : s.effects) p.method_6092(new net.minecraft.class_1293(e));
        // Health has a floor of 1.0, so a saved 0.0 comes back as 1.0.
        p.method_6033(Math.max(1.0f, s.health));
        // Copies slot by slot up to the smaller of the two sizes; any further slots are left as
        // they are.
        for (int i = 0; i < s.inventory.size() && i < p.method_31548().method_5439(); i++)
            p.method_31548().method_5447(i, s.inventory.get(i).method_7972());
        p.method_31548().method_5431();
        p.field_7498.method_7623();
        // estado da lore salvo no início, reposto depois da limpeza acima
        com.obnonex.lore.ShowcaseHooks.restoreLore(p, s.lore);
        PenumbraMain.LOG.info("Penumbra[vitrine] fim (" + why + ") para " + p.method_5477().getString()
                + String.format(java.util.Locale.ROOT, ": %.1f s; jogador de volta em %s (%s), modo %s, invulnerável %s",
                (System.currentTimeMillis() - s.startMs) / 1000.0,
                net.minecraft.class_2338.method_49637(s.x, s.y, s.z).method_23854(),
                s.dim.method_29177(), s.mode.method_8381(), s.invulnerable));
    }
}
