// Stand-in for Mojang's DataFixerUpper (com.mojang.serialization.DynamicOps); not the library itself.
package com.mojang.serialization;

/**
 * A data format that codecs write to and read from. Codecs here work on a plain tree
 * (Map&lt;String,Object&gt;, List&lt;Object&gt;, Number, String, Boolean); a format converts that tree.
 */
public interface DynamicOps<T> {
    T fromTree(Object tree);

    Object toTree(T value);
}
