// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gl/ShaderProgram); not Minecraft itself.
package net.minecraft;

public class class_5944 implements AutoCloseable {
    public class_5944(class_5912 factory, String name, class_293 format) throws java.io.IOException {
        throw new UnsupportedOperationException("TODO");
    }

    public class_284 method_34582(String p0) { throw new UnsupportedOperationException("TODO"); } // getUniform
    public void method_34583(String p0, Object p1) { throw new UnsupportedOperationException("TODO"); } // addSampler
    public void method_34586() { throw new UnsupportedOperationException("TODO"); } // bind
    public void method_34585() { throw new UnsupportedOperationException("TODO"); } // unbind
    @Override
    public void close() { throw new UnsupportedOperationException("TODO"); }
}
