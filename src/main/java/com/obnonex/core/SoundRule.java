package com.obnonex.core;

import java.util.List;

/**
 * An immutable rule, normally built through rule(...).build(). The record itself checks no ranges;
 * only scene() clamps the step counts.
 */
public record SoundRule(
        String key, SoundCatalog.Tier tier, int contexts, Placement placement, List<String> ids, boolean sequence,
        float volMin, float volMax, float pitchMin, float pitchMax, double distMin, double distMax,
        int burstMin, int burstMax, int spacingMin, int spacingMax, double drift, double cooldownSec,
        double weight, boolean echo, List<String> layers, double layerChance, boolean track, boolean warden,
        boolean look, boolean specific, Shape shape, int stepsMin, int stepsMax) {

    /** De onde o som vem em relação ao jogador. */
    public enum Placement {
        /** Na cabeça do jogador, sem posição no mundo. */
        HEAD,
        AROUND,
        BEHIND,
        SIDE,
        LOOK_DARK,
        ABYSS_BOTTOM,
        FAR_OPEN,
        ABOVE
    }

    /** Forma da cena; o número de passos fica entre 1 e 4. */
    public enum Shape {
        SINGLE,
        RECEDE,
        FADING,
        STEPS_AWAY
    }

    /** Primeiro id: a família do som. */
    public String family() {
        // An empty ids list makes this throw. A rule built without calling ids() has exactly that
        // list.
        return ids.get(0);
    }

    /** Tudo que não toca na cabeça é situado no mundo. */
    public boolean positional() {
        // The default AROUND and every other non-HEAD placement count as positional.
        return placement != Placement.HEAD;
    }

    /** Raro ou muito raro. */
    public boolean strong() {
        return tier == SoundCatalog.Tier.RARE || tier == SoundCatalog.Tier.VERY_RARE;
    }

    /** Builder fluente: a tabela lê como documentação. */
    public static B rule(String key, SoundCatalog.Tier tier) {
        return new B(key, tier);
    }

    public static final class B {
        private final String key;
        private final SoundCatalog.Tier tier;
        private int contexts;
        /**
         * Defaults: AROUND at 8..13, volume 0.4..0.6, pitch 0.9..1.0, a 60 s cooldown, one step,
         * and specific set to true.
         */
        private Placement placement = Placement.AROUND;
        private List<String> ids = List.of();
        private boolean sequence;
        private float volMin = 0.4f, volMax = 0.6f;
        private float pitchMin = 0.9f, pitchMax = 1.0f;
        private double distMin = 8, distMax = 13;
        private int burstMin = 1, burstMax = 1;
        private int spacingMin, spacingMax;
        private double drift;
        private double cooldown = 60;
        private double weight = 1;
        private double layerChance;
        private boolean echo;
        private boolean track;
        private boolean warden;
        private boolean look;
        private boolean specific = true;
        private List<String> layers = List.of();
        private Shape shape = Shape.SINGLE;
        private int stepsMin = 1, stepsMax = 1;

        B(String key, SoundCatalog.Tier tier) {
            this.key = key;
            this.tier = tier;
        }

        /** Soma os contextos em que a regra vale. */
        public B in(EnvContext... envs) {
            // Contexts are ORed together, so repeated calls only add and never remove.
            contexts |= EnvContext.mask(envs);
            return this;
        }

        /** Soma contextos já em forma de máscara. */
        public B inMask(int mask) {
            contexts |= mask;
            return this;
        }

        /**
         * Call order matters. at() after look() replaces LOOK_DARK but leaves look set to true,
         * while look() after at() keeps these distances.
         */
        public B at(Placement p, double min, double max) {
            this.placement = p;
            this.distMin = min;
            this.distMax = max;
            return this;
        }

        /** Toca na cabeça, sem distância. */
        public B head() {
            // HEAD rules use distance 0..0, the same as the RELATIVE catalog entries.
            this.placement = Placement.HEAD;
            this.distMax = 0;
            this.distMin = 0;
            return this;
        }

        public B ids(String... v) {
            // List.of copies the array and throws on a null element, so later changes to the array
            // don't reach the rule.
            this.ids = List.of(v);
            return this;
        }
        /** Toca os ids em ordem. */
        public B sequence() {
            this.sequence = true;
            return this;
        }
        public B vol(double min, double max) {
            this.volMin = (float) min;
            this.volMax = (float) max;
            return this;
        }
        public B pitch(double min, double max) {
            this.pitchMin = (float) min;
            this.pitchMax = (float) max;
            return this;
        }
        public B burst(int min, int max, int spacingMin, int spacingMax) {
            this.burstMin = min;
            this.burstMax = max;
            this.spacingMin = spacingMin;
            this.spacingMax = spacingMax;
            return this;
        }
        public B drift(double v) {
            this.drift = v;
            return this;
        }
        /** Cooldown em segundos. */
        public B cd(double seconds) {
            this.cooldown = seconds;
            return this;
        }
        public B weight(double w) {
            this.weight = w;
            return this;
        }
        public B echo() {
            this.echo = true;
            return this;
        }
        /** Camadas extras e a chance de tocarem. */
        public B layer(double chance, String... ids) {
            // Each call replaces the previous layers and chance; it does not add to them.
            this.layerChance = chance;
            this.layers = List.of(ids);
            return this;
        }
        public B track() {
            this.track = true;
            return this;
        }
        public B warden() {
            this.warden = true;
            return this;
        }
        /** Marca a regra como de olhar e a posiciona em {@link Placement#LOOK_DARK}. */
        public B look() {
            this.look = true;
            this.placement = Placement.LOOK_DARK;
            return this;
        }
        /** Forma da cena; passos limitados a 1..4 e o máximo nunca abaixo do mínimo. */
        public B scene(Shape s, int min, int max) {
            this.shape = s;
            // Worked example: scene(s, 0, 9) gives steps 1..4, and scene(s, 3, 2) gives 3..3.
            this.stepsMin = Math.max(1, Math.min(4, min));
            this.stepsMax = Math.max(stepsMin, Math.min(4, max));
            return this;
        }
        public B generic() {
            this.specific = false;
            return this;
        }

        public SoundRule build() {
            // The builder can be reused. Lists are passed as immutable List.of values, so later
            // builder calls don't change rules that were already built.
            return new SoundRule(key, tier, contexts, placement, ids, sequence, volMin, volMax, pitchMin,
                    pitchMax, distMin, distMax, burstMin, burstMax, spacingMin, spacingMax, drift, cooldown,
                    weight, echo, layers, layerChance, track, warden, look, specific, shape, stepsMin, stepsMax);
        }
    }
}
