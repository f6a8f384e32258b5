/*
 * Registers a client-side "penumbra" command with two subcommands, "pesadelo" and "noites". Each
 * runs as "status" when given no argument, or takes the rest of the line as one greedy string. The
 * send method handles a few arguments locally: it starts a local nightmare, plays the local ending
 * or shows a card. It forwards everything else to the server as a NightCommand payload, but only
 * once it has checked that the server can receive that payload.
 */
package com.obnonex.client;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.obnonex.core.Nightmares;
import com.obnonex.net.NightPayloads;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;

/** Comandos /penumbra pesadelo|noites: alguns subcomandos rodam só no cliente, o resto vai ao servidor. */
final class NightCommands {
    private NightCommands() {}

    static void register(CommandDispatcher<FabricClientCommandSource> dispatcher) {
        dispatcher.register(ClientCommandManager.literal("penumbra")
                .then(ClientCommandManager.literal("pesadelo")
                        .executes(ctx -> send(ctx.getSource(), "pesadelo", "status"))
                        .then(ClientCommandManager.argument("args", StringArgumentType.greedyString())
                                .executes(ctx -> send(ctx.getSource(), "pesadelo",
                                        StringArgumentType.getString(ctx, "args")))))
                .then(ClientCommandManager.literal("noites")
                        .executes(ctx -> send(ctx.getSource(), "noites", "status"))
                        .then(ClientCommandManager.argument("args", StringArgumentType.greedyString())
                                .executes(ctx -> send(ctx.getSource(), "noites",
                                        StringArgumentType.getString(ctx, "args"))))));
    }

    private static int send(FabricClientCommandSource source, String action, String arg) {
        // Trimming first means a leading space can't produce an empty first token, and splitting
        // always yields at least one element, so parts[0] is safe to read.
        String[] parts = arg.trim().split("\\s+");
        if (action.equals("pesadelo") && parts[0].equals("local")) {
            // A second word is parsed as the variant; with no second word, null is passed.
            NightmareClient.startLocal(parts.length > 1 ? Nightmares.Variant.parse(parts[1]) : null);
            return 1;
        }
        if (action.equals("noites") && parts[0].equals("final_local")) {
            SurviveClient.endingLocal();
            return 1;
        }
        if (action.equals("noites") && parts[0].equals("cartao")) {
            // A missing or unknown card name falls back to DUSK; for example "cartao died" picks
            // DAWN_DIED, the same card as "cartao morreu".
            int card = switch (parts.length > 1 ? parts[1] : "") {
                case "final" -> NightPayloads.NightCard.FINAL_DUSK;
                case "amanhecer", "dawn" -> NightPayloads.NightCard.DAWN_OK;
                case "morreu", "died" -> NightPayloads.NightCard.DAWN_DIED;
                case "ninguem" -> NightPayloads.NightCard.DAWN_NOBODY;
                case "semsono" -> NightPayloads.NightCard.NO_SLEEP;
                default -> NightPayloads.NightCard.DUSK;
            };
            SurviveClient.showLocal(card, 3, 10);
            return 1;
        }
        // Reached only for arguments not handled locally; returning 0 reports failure to the
        // dispatcher.
        if (!ClientPlayNetworking.canSend(NightPayloads.NightCommand.ID)) {
            source.sendError(class_2561.method_43470("O servidor não tem o Penumbra (ou é antigo)."));
            return 0;
        }
        // The untrimmed argument string is sent as typed, so "/penumbra noites status" sends
        // action "noites" with argument "status".
        ClientPlayNetworking.send(new NightPayloads.NightCommand(action, arg));
        return 1;
    }
}
