// Stand-in for Minecraft 1.21.1 (net/minecraft/inventory/SingleStackInventory); not Minecraft itself.
package net.minecraft;

/** An inventory of one stack; implementors keep the stack. */
public interface class_8181 extends class_1263 {
    default class_1799 method_54079() { // getStack
        throw new UnsupportedOperationException(getClass().getName() + " must give its stack");
    }
    default void method_54077(class_1799 stack) { // setStack
        throw new UnsupportedOperationException(getClass().getName() + " must keep its stack");
    }

    @Override
    default int method_5439() { return 1; } // size
    @Override
    default class_1799 method_5438(int slot) { return slot == 0 ? method_54079() : class_1799.field_8037; } // getStack
    @Override
    default void method_5447(int slot, class_1799 stack) { if (slot == 0) method_54077(stack); } // setStack
}
