/*
 * Registers the op-only (level 2) /assustar command, which takes a player selector and an optional
 * face word whose suggestions are every Face id. Both command branches end in scare, which
 * resolves the face, fires a jumpscare at each selected player through JumpscareServer, counts the
 * players it reached, logs the result and replies to the sender.
 */
package com.obnonex.director;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.obnonex.PenumbraMain;
import com.obnonex.core.JumpscareSequence;

import java.util.Collection;
import java.util.Locale;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/** /assustar <jogadores> [quem] — dispara um jumpscare na hora nos
 * jogadores escolhidos. Só op (nível 2).
 *
 * Sem "quem", usa o rosto "tom". */
public final class PrankCommand {

    private PrankCommand() {}

    public static void register() {
        // Without the "quem" argument, the face is fixed to "tom".
        CommandRegistrationCallback.EVENT.register((dispatcher, access, env) ->
                dispatcher.register(class_2170.method_9247("assustar")
                        .requires(source -> source.method_9259(2))
                        .then(class_2170.method_9244("jogadores", class_2186.method_9308())
                                .executes(ctx -> scare(ctx.getSource(),
                                        class_2186.method_9312(ctx, "jogadores"), "tom"))
                                .then(class_2170.method_9244("quem", StringArgumentType.word())
                                        .suggests((ctx, b) -> {
                                            for (JumpscareSequence.Face f : JumpscareSequence.Face.values()) {
                                                b.suggest(f.id);
                                            }
                                            return b.buildFuture();
                                        })
                                        .executes(ctx -> scare(ctx.getSource(),
                                                class_2186.method_9312(ctx, "jogadores"),
                                                StringArgumentType.getString(ctx, "quem")))))));
    }

    /**
     * Returns how many players accepted the jumpscare, which is the command's result, or 0 when
     * the face is unknown.
     */
    static int scare(class_2168 src,
                             Collection<class_3222> who, String face) {
        JumpscareSequence.Face sel = null;
        for (JumpscareSequence.Face f : JumpscareSequence.Face.values()) {
            // Only the input is lowercased, so "Gui" matches an id stored as "gui". The loop does
            // not break, so if two faces shared an id, the last one would win.
            if (f.id.equals(face.toLowerCase(Locale.ROOT))) sel = f;
        }
        if (sel == null) {
            src.method_9213(class_2561.method_43470("Quem? tom, gui, dean, kev ou kailan"));
            return 0;
        }
        int count = 0;
        for (class_3222 p : who) {
            if (JumpscareServer.fire(p, sel, "comando /assustar de " + src.method_9214(), true)) ++count;
        }
        PenumbraMain.LOG.info("Penumbra[jumpscare] /assustar {} -> {} jogador(es) ({})",
                sel.id, count, src.method_9214());
        // The lambda below needs effectively final values, and count changes in the loop, so it is
        // copied first.
        final int sent = count;
        final String id = sel.id;
        if (sent > 0) {
            src.method_9226(() -> class_2561.method_43470("Jumpscare " + id + " enviado para "
                    + sent + " jogador(es)."), false);
        } else {
            // Zero recipients is reported as an error to the sender rather than as feedback.
            src.method_9213(class_2561.method_43470("Ninguém recebeu (o alvo precisa ter o Penumbra)."));
        }
        return sent;
    }
}
