// Stand-in for Minecraft 1.21.1 (net/minecraft/registry/RegistryOps); not Minecraft itself.
package net.minecraft;

import com.mojang.serialization.DynamicOps;

/** A format that also knows the registries; converts through its delegate. */
public class class_6903<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;

    public class_6903(DynamicOps<T> delegate, class_7225.class_7874 registries) {
        this.delegate = delegate;
    }

    @Override
    public T fromTree(Object tree) { return delegate.fromTree(tree); }

    @Override
    public Object toTree(T value) { return delegate.toTree(value); }
}
