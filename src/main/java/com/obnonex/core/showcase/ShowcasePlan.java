package com.obnonex.core.showcase;

import com.obnonex.core.lore.KevDeanCutscene;
import com.obnonex.core.lore.ReunionCutscene;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Plano do showcase, camada pura: compila o plano em uma lista de estacoes, e cada estacao em
 * passos no tempo (ticks).
 */
public final class ShowcasePlan {
    private ShowcasePlan() {
    }

    /** Uma acao agendada: executar no tick {@code at} da estacao. */
    public record Step(int at, String kind, String a, String b) {
    }

    /**
     * Uma demonstracao: steps em {@code at} (ticks desta estacao, a partir de 0), {@code min} e
     * {@code timeout} em ticks, {@code waitIdle} para esperar o fim do efeito, {@code title} para
     * a cartela de uma secao e {@code sound} para o som tocado (ou null).
     */
    public record Station(String section, String name, List<Step> steps,
                          int min, int timeout, boolean waitIdle, boolean title, SoundFile sound) {
        /**
         * A station with no steps gives 0, so its fast floor is 40 ticks.
         */
        public int lastStep() {
            int m = 0;
            for (Step s : steps) {
                m = Math.max(m, s.at());
            }
            return m;
        }
    }

    public record SoundFile(String event, String file, String speaker, String subtitleKey, int ticks) {
    }

    public static final String[] MODES = {"tudo", "cap1", "casas", "cap2", "cap3", "sustos", "sons"};
    /** Fator de tempo do modo {@code fast}. */
    public static final double FAST = 0.25;

    public static String mode(String m) {
        // Null, blank or unknown input falls back to "tudo"; matching ignores case and surrounding
        // spaces.
        String s = m == null ? "" : m.trim().toLowerCase(Locale.ROOT);
        for (String x : MODES) {
            if (x.equals(s)) return x;
        }
        return "tudo";
    }

    /** Titulo em portugues de uma secao. */
    public static String sectionTitle(String section) {
        String s;
        switch (section) {
            case "cap1":
                s = "Capítulo 1 — Tom e Guilberte";
                break;
            case "casas":
                s = "As casas — ecos e lembranças";
                break;
            case "cap2":
                s = "Capítulo 2 — Kev e Dean";
                break;
            case "cap3":
                s = "Capítulo 3 — Kailan";
                break;
            case "sustos":
                s = "Sustos e relances";
                break;
            case "sons":
                s = "Todos os sons";
                break;
            default:
                s = section;
                break;
        }
        return s;
    }

    /** As secoes, em ordem de historia, para o modo dado. */
    public static List<String> sections(String mode) {
        String m = mode(mode);
        if (m.equals("tudo")) {
            return List.of("cap1", "casas", "cap2", "cap3", "sustos", "sons");
        }
        return List.of(m);
    }

    /** Compila o plano. {@code fast} encurta cada estacao. */
    public static List<Station> build(String mode, boolean fast) {
        List<Station> out = new ArrayList<>();
        for (String sec : sections(mode)) {
            // Every section opens with its own title card, ahead of its stations.
            out.add(title(sec));
            switch (sec) {
                case "cap1":
                    cap1(out);
                    break;
                case "cap2":
                    cap2(out);
                    break;
                case "cap3":
                    cap3(out, fast);
                    break;
                case "casas":
                    casas(out);
                    break;
                case "sustos":
                    sustos(out);
                    break;
                case "sons":
                    // secao de sons: uma unica estacao de lista
                    out.add(new Station("sons", "Sons (lista)", List.<Step>of(), 1, 20, false, false, null));
                    break;
                default:
                    break;
            }
        }
        // Fast scaling runs after the whole plan is compiled, so title cards go through fast() as
        // well.
        if (!fast) {
            return out;
        }
        List<Station> f = new ArrayList<Station>(out.size());
        for (Station s : out) {
            f.add(fast(s));
        }
        return f;
    }

    /**
     * Versao rapida de uma estacao: tempos escalados por {@link #FAST}, sem ficar abaixo do
     * ultimo passo mais 40 ticks. Cartelas ficam com 30 ticks.
     */
    static Station fast(Station s) {
        // Fast never raises min above the original, and it keeps it at or above lastStep + 40
        // unless the original was already lower. For min 240 and timeout 400 with the last step at
        // 134: the floor is 174, min is max(174, 60) = 174, and timeout is max(174, 100) = 174.
        int floor = s.lastStep() + 40;
        int min = Math.max(Math.min(floor, s.min()), (int) Math.round(s.min() * FAST));
        int timeout = Math.max(floor, (int) Math.round(s.timeout() * FAST));
        if (s.title()) {
            min = 30;
            timeout = 30;
        }
        // The final min is capped at the timeout.
        return new Station(s.section(), s.name(), s.steps(), Math.min(min, timeout), timeout,
                s.waitIdle(), s.title(), s.sound());
    }

    // -------------------- construtor de demonstracao --------------------

    static final int SECS = 20;
    /**
     * 20 ticks per second, so sec(1.4) = 28 and sec(5) = 100.
     */
    static int sec(double s) {
        return (int) Math.round(s * SECS);
    }

    /** Montador dos passos de uma estacao. */
    static final class B {
        final List<Step> steps = new ArrayList<>();
        int t;

        /**
         * t is the cursor for the next step. add does not move it, so back-to-back add calls share
         * the same tick.
         */
        B wait(int ticks) {
            t += ticks;
            return this;
        }

        B add(String kind, String a, String b) {
            steps.add(new Step(t, kind, a, b));
            return this;
        }

        B cmd(String c) {
            add("cmd", c, "");
            return wait(4); // folga minima entre comandos
        }

        B lore(String a, String b) {
            return add("lore", a, b);
        }

        /** Passo {@code ir} (teleporte), seguido de 40 ticks de espera. */
        B ir(String dim, String where) {
            add("ir", dim, where);
            return wait(40);
        }

        List<Step> done() {
            // The station keeps its own copy of the steps, so calls made on the builder afterwards
            // do not change stations already created.
            return List.copyOf(steps);
        }
    }

    static Station st(String sec, String name, B b, double minS, double timeoutS, boolean idle) {
        return new Station(sec, name, b.done(), sec(minS), sec(timeoutS), idle, false, null);
    }

    /** Cartela de uma secao: 5 s. */
    static Station title(String sec) {
        return new Station(sec, sectionTitle(sec), List.<Step>of(), sec(5), sec(5), false, true, null);
    }

    /** Sala escura de pedra com uma fresta e um glowstone, a meia-noite. */
    static B darkRoom(String sec, int x) {
        // The fills run in order: solid stone, then air hollows it into a one-block shell, then a
        // wall at z 9 is cut by a gap one wide and three high. The cursor ends at 40 + 6*4 + 30 =
        // 94 ticks.
        return new B().ir("ow", x + " -40 0 0 4")
                .cmd("fill ~-8 ~-1 ~-8 ~8 ~4 ~13 minecraft:stone")
                .cmd("fill ~-7 ~ ~-7 ~7 ~3 ~12 minecraft:air")
                .cmd("fill ~-7 ~ ~9 ~7 ~3 ~9 minecraft:stone")
                .cmd("fill ~ ~ ~9 ~ ~2 ~9 minecraft:air")
                .cmd("setblock ~3 ~4 ~-3 minecraft:glowstone")
                .cmd("time set 18000") // meia-noite
                .wait(30);
    }

    /** Campo aberto de grama, de dia. */
    static B field(int x) {
        // This clears a 41 by 16 by 41 box before laying the grass floor, so earlier blocks at
        // this spot do not remain.
        return new B().ir("ow", x + " 200 0 0 5")
                .cmd("fill ~-20 ~ ~-20 ~20 ~15 ~20 minecraft:air")
                .cmd("fill ~-20 ~-1 ~-20 ~20 ~-1 ~20 minecraft:grass_block")
                .cmd("time set 6000")
                .wait(20);
    }

    // -------------------- as secoes --------------------

    static void cap1(List<Station> out) {
        B b = new B().ir("ow", "0 200 0 0 5").cmd("fill ~-6 ~-1 ~-6 ~6 ~-1 ~6 minecraft:stone").cmd("time set 18000")
                .lore("stage", "tom").wait(10).lore("intro", "");
        out.add(st("cap1", "Livro de abertura (intro)", b, 14, 30, false));
        out.add(st("cap1", "Cartela do Capítulo 1",
                new B().add("fecha", "", "").wait(10).lore("card", "1"), 12, 20, false));

        B room = darkRoom("cap1", 400);
        // glimpsefront lands at tick 94, after the room is built, and glimpse at tick 134.
        out.add(st("cap1", "Sala escura (relance de frente)",
                room.add("glimpsefront", "", "").wait(40).add("glimpse", "0", ""), 12, 20, false));
        // This station has no ir step and reuses the room set up by the station before it, so the
        // order of these out.add calls matters.
        out.add(st("cap1", "Tom no teto",
                new B().add("olhar", "0", "4").add("glimpse", "3", "").wait(30).add("olhar", "0", "-80"), 10, 18, false));
        out.add(st("cap1", "Tom atrás",
                new B().add("olhar", "0", "4").add("glimpse", "4", "").wait(30).add("olhar", "180", "4"), 10, 18, false));
        out.add(st("cap1", "Tom na fresta",
                new B().add("olhar", "-22", "2").wait(5).add("glimpse", "5", ""), 12, 20, false));

        // Guilberte: corredor longo de pedra para o rastejante
        B hall = new B().lore("reset", "").add("crawler", "2", "")
                .ir("ow", "800 -40 0 0 4")
                .cmd("fill ~-5 ~-1 ~-31 ~5 ~4 ~31 minecraft:stone")
                .cmd("fill ~-4 ~ ~-30 ~4 ~3 ~30 minecraft:air")
                .wait(30)
                .add("olhar", "0", "4").add("crawler", "0", "");
        out.add(st("cap1", "Caçada da Guilberte (rastejante)", hall, 30, 40, false));
        out.add(st("cap1", "Susto da Guilberte",
                new B().add("crawler", "2", "").wait(10).add("jumpscare", "", ""), 6, 10, false));
        out.add(st("cap1", "Cartela: fim do Capítulo 1", new B().lore("card", "2"), 12, 20, false));
    }

    static void casas(List<Station> out) {
        B tom = field(1200).lore("stage", "tom").lore("casas", "nenhuma").wait(10).add("casa_eco", "tom", "");
        out.add(st("casas", "Casa do Tom — ecos", tom, 25, 60, true));
        String[] ids = {"T1", "T2", "T3", "G1", "G2", "G3"};
        int[] len = {38, 46, 58, 44, 48, 62};
        for (int i = 0; i < ids.length; i++) {
            // a partir da primeira lembranca da Guilberte, antes vem a estacao da casa dela
            B b = (i == 3)
                    ? field(1600).add("casa_eco", "guilberte", "").wait(500)
                    : new B();
            if (i == 3) {
                out.add(st("casas", "Casa do Guilberte — ecos", b, 25, 60, true));
                b = new B();
            }
            b.lore("casa_memoria", ids[i]);
            // teto: duracao da lembranca + folga
            out.add(st("casas", "Lembrança da casa " + ids[i], b, 8, len[i] + 25, true));
        }

        B cave = new B().ir("ow", "2000 -40 0 0 6")
                .cmd("fill ~-12 ~-1 ~-12 ~12 ~9 ~12 minecraft:deepslate")
                .cmd("fill ~-11 ~ ~-11 ~11 ~8 ~11 minecraft:air").cmd("time set 18000")
                .wait(20).add("crawler", "2", "").wait(5).lore("cutscene", "");
        // The length is divided by 20.0 because st takes seconds and multiplies them back by SECS;
        // 30 s of slack is added.
        out.add(st("casas", "Cutscene 1 — o reencontro (Tom e Guilberte)", cave, 10, ReunionCutscene.LENGTH / 20.0 + 30, true));
    }

    static void cap2(List<Station> out) {
        B nether = new B().cmd("time set 6000").ir("nether", "0 70 0 0 5")
                .cmd("fill ~-20 ~-1 ~-20 ~20 ~12 ~20 minecraft:air")
                .cmd("fill ~-20 ~-1 ~-20 ~20 ~-1 ~20 minecraft:netherrack")
                .lore("stage", "kev").wait(10).lore("estrutura", "fortaleza").wait(100)
                .lore("kev", "ninho").wait(60)
                // vira para o Kev mais proximo e avanca 1,7 bloco
                .cmd("execute facing entity @e[type=penumbra:kev,limit=1,sort=nearest] feet run tp @s ^ ^ ^1.7");
        out.add(st("cap2", "Fortaleza — achar o Kev", nether, 25, 60, true));

        out.add(st("cap2", "Dean — a caçada",
                new B().cmd("tp @s 0 70 0 0 5").wait(10).lore("dean", "chase"), 25, 30, false));
        out.add(st("cap2", "Dean — pega + susto",
                new B().add("olhar", "0", "5").lore("afeto", "1").wait(5).lore("dean", "catch"), 8, 25, true));

        int[] len = {42, 50, 55};
        for (int n = 1; n <= 3; n++) {
            out.add(st("cap2", "Lembrança do Kev " + n, new B().lore("memoria", String.valueOf(n)), 8, len[n - 1] + 30, true));
        }

        out.add(st("cap2", "Cutscene 2 — Kev e Dean", new B().cmd("tp @s 0 70 0 0 5").wait(20).lore("cutscene2", ""),
                10, KevDeanCutscene.LENGTH / 20.0 + 30, true));
    }

    static void cap3(List<Station> out, boolean fast) {
        // Prefixing with "execute in minecraft:the_end" makes the forceload and fill act on the
        // End, whatever dimension runs the command.
        String e = "execute in minecraft:the_end run ";
        B obs = new B().lore("stage", "end").ir("end", "181.5 70 0.5 -90 5")
                .cmd(e + "forceload add 160 -48 260 48").wait(20)
                .cmd(e + "fill 178 69 -3 184 69 3 minecraft:end_stone").wait(20)
                .lore("estrutura", "observatorio").wait(60);
        out.add(st("cap3", "O observatório do Kailan", obs, 10, 20, false));

        int[] len = {46, 52, 62};
        for (int n = 1; n <= 3; n++) {
            out.add(st("cap3", "Lembrança do Kailan " + n, new B().lore("memoria_kailan", String.valueOf(n)), 8, len[n - 1] + 30, true));
        }

        B hunt = new B().lore("lembrancas_kailan", "todas").ir("end", "0.5 75 45.5 180 10")
                .lore("kailan", "vigia").wait(160).lore("kailan", "").wait(600).lore("kailan", "parar");
        out.add(st("cap3", "Kailan — vigia e caçada (amostra)", hunt, 42, 50, false));

        // no modo rapido o final A vai direto; senao passa pela escolha
        B a = new B().lore("lembrancas_kailan", "todas").cmd("tp @s 0.5 75 30.5 180 10").wait(20);
        if (fast) {
            a.lore("final", "dar");
        } else {
            a.lore("final", "").add("naescolha", "ovo", "dar");
        }
        // The fast timeout is shorter because the final skips the choice step.
        out.add(st("cap3", "Cena final + final A + créditos A", a, 30, fast ? 120 : 420, true));

        B bEnd = new B().cmd("tp @s 0.5 75 30.5 180 10").wait(20).lore("final", "nao");
        out.add(st("cap3", "Final B + créditos B + susto final", bEnd, 30, 200, true));
    }

    static void sustos(List<Station> out) {
        B room = darkRoom("sustos", 2400).lore("stage", "tom");
        out.add(st("sustos", "Relance só som",
                room.add("glimpse", "1", ""), 10, 15, false));
        out.add(st("sustos", "Relance (forçado)",
                new B().add("olhar", "0", "4").add("glimpse", "0", ""), 10, 15, false));
        out.add(st("sustos", "Relance de frente",
                new B().add("glimpsefront", "", ""), 4, 8, false));
        out.add(st("sustos", "Tom no teto",
                new B().add("olhar", "0", "4").add("glimpse", "3", "").wait(30).add("olhar", "0", "-80"), 8, 15, false));
        out.add(st("sustos", "Tom atrás",
                new B().add("olhar", "0", "4").add("glimpse", "4", "").wait(30).add("olhar", "180", "4"), 8, 15, false));
        out.add(st("sustos", "Tom na fresta",
                new B().add("olhar", "-22", "2").wait(5).add("glimpse", "5", ""), 10, 15, false));
        out.add(st("sustos", "Jumpscare da Guilberte",
                new B().add("olhar", "0", "4").add("jumpscare", "", ""), 6, 10, false));
        out.add(st("sustos", "Jumpscare do Dean (pega)",
                new B().lore("afeto", "1").wait(5).lore("dean", "catch"), 8, 20, true));
    }

    // -------------------- galeria de sons --------------------

    /**
     * Personagem de um evento de som, ou vazio para trilha e efeito. Casa pelo prefixo do
     * personagem depois do prefixo da cena.
     */
    public static String speaker(String event) {
        // Examples: "voice_c1x_tom_01" gives Tom, "c2_kev_a02" gives Kev, and "c2_kev_step" gives
        // "" because it is not voice_.
        String e = event.toLowerCase(Locale.ROOT);
        // recorta o prefixo da cena (`voice_c1x_`, `voice_`, `c2_`, `c3_`)
        String rest = e.startsWith("voice_c1x_") ? e.substring(10)
                : e.startsWith("voice_") ? e.substring(6)
                : (e.startsWith("c2_") || e.startsWith("c3_")) ? e.substring(3)
                : e;
        String who = rest.startsWith("tom_") ? "Tom"
                : rest.startsWith("gui_") ? "Guilberte"
                : rest.startsWith("kev_") ? "Kev"
                : rest.startsWith("dean_") ? "Dean"
                : rest.startsWith("kai_") ? "Kailan"
                : rest.startsWith("both_") ? "Tom e Guilberte"
                : rest.startsWith("all_") ? "Todos"
                : "";
        if (who.isEmpty()) {
            return "";
        }
        // so e fala se o resto for numero com letra opcional (`01`, `a02`), comecar com `v_`,
        // ou se o evento for voice_
        String tail = rest.substring(rest.indexOf('_') + 1);
        // matches() must cover the whole tail: "01" and "a02" pass, but "01b" does not.
        boolean line = tail.matches("[a-z]?\\d\\d") || tail.startsWith("v_");
        // || binds tighter than ?:, so either test alone returns the speaker.
        return line || e.startsWith("voice_") ? who : "";
    }

    /** Ordem dos personagens na galeria. */
    static final List<String> ORDER =
            List.of("Tom", "Guilberte", "Tom e Guilberte", "Kev", "Dean", "Kailan", "Todos");

    /**
     * Ordena os sons personagem por personagem, na ordem de {@link #ORDER}, mantendo a ordem de
     * entrada dentro de cada um. Os que nao casam com nenhum entram no fim.
     */
    public static List<SoundFile> order(List<SoundFile> files) {
        // Each file is scanned once per entry in ORDER. Files with an empty speaker end up in the
        // trailing loop, in input order.
        List<SoundFile> out = new ArrayList<>();
        for (String who : ORDER) {
            for (SoundFile f : files) {
                if (f.speaker().equals(who)) {
                    out.add(f);
                }
            }
        }
        for (SoundFile f : files) {
            if (!ORDER.contains(f.speaker())) {
                out.add(f);
            }
        }
        return out;
    }

    /** Uma estacao por som, na ordem de {@link #order}. */
    public static List<Station> soundStations(List<SoundFile> files, boolean fast) {
        List<Station> out = new ArrayList<>();
        for (SoundFile f : order(files)) {
            // duracao conhecida do som; sem ela, assume 3 s
            int len = f.ticks() > 0 ? f.ticks() : sec(3.0);
            // In fast mode every sound gets 4 ticks whatever its length. Otherwise, a 60-tick
            // voice line gets min 88 and timeout 128.
            int t = fast ? 4 : len + sec(f.speaker().isEmpty() ? 1.0 : 1.4);
            // "penumbra:" is 9 characters, so only the name after the namespace is shown.
            String file = f.file().startsWith("penumbra:") ? f.file().substring(9) : f.file();
            String name = (f.speaker().isEmpty() ? "Efeito" : f.speaker()) + " — " + file;
            out.add(new Station("sons", name, List.<Step>of(), t, t + sec(2.0), false, false, f));
        }
        return out;
    }

}
