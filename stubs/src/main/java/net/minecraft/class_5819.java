// Stand-in for Minecraft 1.21.1 (net/minecraft/util/math/random/Random); not Minecraft itself.
package net.minecraft;

public interface class_5819 {
    /**
     * Seeds from ThreadLocalRandom here, unlike Minecraft, which takes the seed from its own seed
     * source.
     */
    static class_5819 method_43047() { return new Impl(java.util.concurrent.ThreadLocalRandom.current().nextLong()); } // create
    static class_5819 method_43049(long p0) { return new Impl(p0); } // create
    void method_43052(long seed); // setSeed
    int method_43054(); // nextInt
    int method_43048(int p0); // nextInt
    long method_43055(); // nextLong
    boolean method_43056(); // nextBoolean
    float method_43057(); // nextFloat
    double method_43058(); // nextDouble
    double method_43059(); // nextGaussian

    /** Seedable random with java.util.Random's sequence. */
    final class Impl implements class_5819 {
        private final java.util.Random r;

        Impl(long seed) {
            r = new java.util.Random(seed);
        }

        @Override public void method_43052(long seed) { r.setSeed(seed); }
        @Override public int method_43054() { return r.nextInt(); }
        @Override public int method_43048(int p0) { return r.nextInt(p0); }
        @Override public long method_43055() { return r.nextLong(); }
        @Override public boolean method_43056() { return r.nextBoolean(); }
        @Override public float method_43057() { return r.nextFloat(); }
        @Override public double method_43058() { return r.nextDouble(); }
        @Override public double method_43059() { return r.nextGaussian(); }
    }
}
