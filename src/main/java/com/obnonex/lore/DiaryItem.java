package com.obnonex.lore;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;

/** O diario: usado na mao, o cliente abre a tela do diario. */
public final class DiaryItem extends class_1792 {

    /** Hook do cliente que abre o diario; por padrao nao faz nada. */
    public static Runnable openScreen = () -> {
    };

    public DiaryItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        if (world.field_9236) openScreen.run();
        return class_1271.method_29237(stack, world.field_9236);
    }
}
