package com.obnonex;

import host.ConsoleHost;
import host.Out;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** Starts the console host as the README does, types lines into it and keeps what it prints. */
public final class Play {

    public final ConsoleHost host;
    private final List<String> lines = new ArrayList<>();

    private Play(Path dir) {
        Out.sink = lines::add;
        host = ConsoleHost.start(dir);
    }

    public static Play start(Path dir) {
        return new Play(dir);
    }

    /** Types the lines in order; returns what they printed. */
    public List<String> run(String... input) {
        lines.clear();
        for (String l : input) host.run(l);
        return new ArrayList<>(lines);
    }

    /** Whether some printed line contains every fragment. */
    public static boolean saw(List<String> out, String... fragments) {
        return out.stream().anyMatch(l -> {
            for (String f : fragments) if (!l.contains(f)) return false;
            return true;
        });
    }
}
