package com.obnonex;

import static org.junit.jupiter.api.Assertions.assertTrue;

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
        // The sink is set before the host starts, so lines printed during startup reach this list
        // too. It is a static field, so the latest Play receives everything printed.
        Out.sink = lines::add;
        host = ConsoleHost.start(dir);
    }

    public static Play start(Path dir) {
        return new Play(dir);
    }

    /**
     * Closes the first-join screens: the mode choice (pressing each choice given, such as a mode and a difficulty,
     * before Entrar), the lore warning and the intro book.
     */
    public Play pastFirstJoin(String... choices) {
        List<String> input = new ArrayList<>(List.of("tick"));
        for (String c : choices) input.add("press " + c);
        // Ticks between the presses let each screen come up before the next press. Entendi closes
        // the warning and ESCAPE closes the intro book.
        input.addAll(List.of("press Entrar", "tick 60", "press Entendi", "tick 120", "key ESCAPE"));
        run(input.toArray(new String[0]));
        return this;
    }

    /** Types the lines in order; returns what they printed. */
    public List<String> run(String... input) {
        // Clearing first means each call returns only what its own lines printed. The output of
        // pastFirstJoin is dropped by the next run.
        lines.clear();
        for (String l : input) host.run(l);
        // This returns a copy, so the next run's clear cannot empty a list a caller still holds.
        return new ArrayList<>(lines);
    }

    /** Whether some printed line contains every fragment. */
    public static boolean saw(List<String> out, String... fragments) {
        return out.stream().anyMatch(l -> {
            for (String f : fragments) if (!l.contains(f)) return false;
            return true;
        });
    }

    /** Fails, showing all of {@code out}, unless some printed line contains every fragment. */
    public static void assertSaw(List<String> out, String... fragments) {
        assertTrue(saw(out, fragments), String.join(" + ", fragments) + " not in:\n" + String.join("\n", out));
    }
}
