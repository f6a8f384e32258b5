package com.obnonex.lore;

import net.minecraft.class_18;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

/** Estado da lore guardado no mundo (no overworld): a escolha do ovo e o livro do bau bonus. */
public final class LoreWorldData extends class_18 {
    static final String NAME = "penumbra_lore";

    /** Escolha do ovo: 0 = ainda nao, 1 = dar, 2 = guardar. */
    public int eggChoice;
    /** O bau bonus deste mundo foi forcado e leva o livro de Tom. */
    public boolean bonusBook;

    static final class_18.class_8645<LoreWorldData> TYPE =
        new class_18.class_8645<>(LoreWorldData::new, LoreWorldData::read, null);

    public static LoreWorldData get(MinecraftServer server) {
        return server.method_3847(class_1937.field_25179).method_17983().method_17924(TYPE, NAME);
    }

    /** Marca, ao criar o mundo, que o bau bonus leva o livro. */
    public static void markBonusBook(MinecraftServer server) {
        LoreWorldData d = get(server);
        d.bonusBook = true;
        d.method_80();
    }

    static LoreWorldData read(class_2487 n, class_7225.class_7874 lookup) {
        LoreWorldData d = new LoreWorldData();
        d.eggChoice = n.method_10550("ovo");
        d.bonusBook = n.method_10577("livro_bonus");
        return d;
    }

    @Override
    public class_2487 method_75(class_2487 n, class_7225.class_7874 lookup) {
        n.method_10569("ovo", this.eggChoice);
        n.method_10556("livro_bonus", this.bonusBook);
        return n;
    }
}
