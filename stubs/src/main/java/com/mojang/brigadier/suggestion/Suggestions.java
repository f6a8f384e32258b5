// Stand-in for Mojang's brigadier (com.mojang.brigadier.suggestion.Suggestions); not the library itself.
package com.mojang.brigadier.suggestion;

import java.util.List;

/** Completions for the input from {@code start} on. */
public class Suggestions {
    private final List<String> list;

    public Suggestions(int start, List<String> list) {
        this.list = List.copyOf(list);
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }
}
