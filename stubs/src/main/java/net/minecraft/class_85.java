// Stand-in for Minecraft 1.21.1 (net/minecraft/loot/entry/LeafEntry); not Minecraft itself.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_85 extends class_79 {
    private final int weight;
    private final List<class_120> functions;

    protected class_85(int weight, List<class_120> functions) {
        this.weight = weight;
        this.functions = List.copyOf(functions);
    }

    /** The stack before the functions run. */
    protected abstract class_1799 create(java.util.Random random);

    /**
     * The weight is returned as set, with no quality or luck; Minecraft's entry weight is
     * max(floor(weight + quality × luck), 0).
     */
    @Override
    public int weight() { return weight; }

    @Override
    public void generate(java.util.Random random, java.util.function.Consumer<class_1799> out) {
        class_1799 stack = create(random);
        for (class_120 f : functions) stack = f.apply(stack, random);
        if (!stack.method_7960()) out.accept(stack);
    }

    public abstract static class class_86 extends class_79.class_80 { // net/minecraft/loot/entry/LeafEntry$Builder
        protected int weight = 1;
        protected final List<class_120> functions = new ArrayList<>();

        public class_85.class_86 method_438(class_120.class_121 function) { functions.add(function.build()); return this; } // apply
        public class_85.class_86 method_437(int weight) { this.weight = weight; return this; } // weight
    }
}
