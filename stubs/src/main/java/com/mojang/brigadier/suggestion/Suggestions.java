// Stand-in for Mojang's brigadier (com.mojang.brigadier.suggestion.Suggestions); not the library itself.
package com.mojang.brigadier.suggestion;

import java.util.List;

/** Completions for the input from {@code start} on. */
public class Suggestions {
    private final int start;
    private final List<String> list;

    public Suggestions(int start, List<String> list) {
        this.start = start;
        this.list = List.copyOf(list);
    }

    public int getStart() {
        return start;
    }

    public List<String> getList() {
        return list;
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }
}
