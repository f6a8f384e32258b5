// Stand-in for Minecraft 1.21.1 (net/minecraft/world/gen/structure/NetherFortressStructure); not Minecraft itself.
package net.minecraft;

import java.util.Optional;

/**
 * Adds only the fortress's start piece; Minecraft also grows more pieces from the start's openings
 * and shifts them all into a height band.
 */
public class class_3108 extends class_3195 {
    public static final com.mojang.serialization.MapCodec<class_3108> CODEC = method_42699(class_3108::new);
    private static final class_7151<class_3108> TYPE = class_2378.method_10230(class_7923.field_41147, class_2960.method_60656("fortress"), () -> CODEC);

    public class_3108(class_3195.class_7302 config) {
        super(config);
    }

    /** At the chunk's corner, y 64. */
    @Override
    protected Optional<class_3195.class_7150> method_38676(class_3195.class_7149 context) { // getStructurePosition
        class_1923 c = context.comp_568();
        return Optional.of(new class_3195.class_7150(new class_2338(c.method_8326(), 64, c.method_8328()), collector -> method_38679(collector, context)));
    }

    @Override
    public class_7151<?> method_41618() { return TYPE; } // getType

    // Mixin target "addPieces" (NetherFortressAnnexMixin, @Inject TAIL).
    private static void method_38679(class_6626 collector, class_3195.class_7149 context) { // addPieces
        class_1923 c = context.comp_568();
        collector.method_35462(new class_3390.class_3407(context.comp_566(), c.method_8326() + 2, c.method_8328() + 2));
    }
}
