// Stand-in for Minecraft 1.21.1 (net/minecraft/client/util/math/MatrixStack); not Minecraft itself.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class class_4587 {
    private final Deque<class_4587.class_4665> stack = new ArrayDeque<>();

    public class_4587() {
        stack.add(new class_4665(new Matrix4f(), new Matrix3f()));
    }

    public void method_22903() { throw new UnsupportedOperationException("TODO"); } // push
    public void method_22909() { throw new UnsupportedOperationException("TODO"); } // pop
    public class_4587.class_4665 method_23760() { throw new UnsupportedOperationException("TODO"); } // peek
    public void method_22904(double p0, double p1, double p2) { throw new UnsupportedOperationException("TODO"); } // translate
    public void method_46416(float p0, float p1, float p2) { throw new UnsupportedOperationException("TODO"); } // translate
    public void method_22905(float p0, float p1, float p2) { throw new UnsupportedOperationException("TODO"); } // scale
    public void method_22907(org.joml.Quaternionf p0) { throw new UnsupportedOperationException("TODO"); } // multiply

    public static final class class_4665 { // net/minecraft/client/util/math/MatrixStack$Entry
        private final Matrix4f positionMatrix;
        private final Matrix3f normalMatrix;

        class_4665(Matrix4f positionMatrix, Matrix3f normalMatrix) {
            this.positionMatrix = positionMatrix;
            this.normalMatrix = normalMatrix;
        }

        public Matrix4f method_23761() { return positionMatrix; } // getPositionMatrix
    }
}
