package com.obnonex.lore;

import com.obnonex.core.structure.FortressSites;

import java.util.function.Consumer;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

/**
 * O Mapa de Tracos: a planta de uma fortaleza (caixa, entrada, quarto do Kev e as tres memorias),
 * guardada nos dados customizados do stack. Sem esses dados e um mapa em branco.
 */
public final class MemoryMapItem extends class_1792 {

    /** Hook do cliente que abre a tela do mapa; por padrao nao faz nada. */
    public static Consumer<class_1799> openScreen = stack -> {
    };

    public MemoryMapItem(class_1792.class_1793 settings) {
        super(settings);
    }

    /** O mapa da fortaleza {@code site}. */
    public static class_1799 of(FortressSites.Site site) {
        class_2487 tag = new class_2487();
        tag.method_10539("min", xyz(site.min()));
        tag.method_10539("max", xyz(site.max()));
        tag.method_10539("entrada", xyz(site.entrance()));
        tag.method_10539("kev", xyz(site.kevRoom()));
        int[] mem = new int[9];
        for (int i = 0; i < 3; i++) System.arraycopy(xyz(site.memories().get(i)), 0, mem, i * 3, 3);
        tag.method_10539("memorias", mem);
        class_1799 stack = new class_1799(LoreContent.MEMORY_MAP);
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(tag));
        return stack;
    }

    /** Os dados do mapa, ou null se ele estiver em branco. */
    public static class_2487 data(class_1799 stack) {
        class_9279 data = stack.method_57824(class_9334.field_49628);
        if (data == null) return null;
        class_2487 tag = data.method_57461();
        return tag.method_10545("min") ? tag : null;
    }

    private static int[] xyz(FortressSites.P p) {
        return new int[] {p.x(), p.y(), p.z()};
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        if (world.field_9236) openScreen.accept(stack);
        return class_1271.method_29237(stack, world.field_9236);
    }
}
