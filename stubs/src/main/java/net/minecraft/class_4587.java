// Stand-in for Minecraft 1.21.1 (net/minecraft/client/util/math/MatrixStack); not Minecraft itself.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class class_4587 {
    private final Deque<class_4587.class_4665> stack = new ArrayDeque<>();

    public class_4587() {
        stack.add(new class_4665(new Matrix4f(), new Matrix3f()));
    }

    public void method_22903() { // push
        class_4665 top = stack.getLast();
        stack.addLast(new class_4665(new Matrix4f(top.positionMatrix), new Matrix3f(top.normalMatrix)));
    }
    public void method_22909() { stack.removeLast(); } // pop
    public class_4587.class_4665 method_23760() { return stack.getLast(); } // peek
    public void method_22904(double p0, double p1, double p2) { method_46416((float) p0, (float) p1, (float) p2); } // translate
    public void method_46416(float p0, float p1, float p2) { stack.getLast().positionMatrix.translate(p0, p1, p2); } // translate
    public void method_22905(float p0, float p1, float p2) { // scale
        class_4665 top = stack.getLast();
        top.positionMatrix.scale(p0, p1, p2);
        if (p0 == p1 && p1 == p2) {
            // a uniform scale only flips normals when negative
            if (p0 < 0.0F) top.normalMatrix.scale(-1.0F);
            return;
        }
        // normals take the inverse scale, brought back to unit determinant
        float ix = 1.0F / p0, iy = 1.0F / p1, iz = 1.0F / p2;
        // The game uses a fast approximate inverse cube root here, so its normal scale can differ
        // slightly from the exact one computed here.
        float k = (float) (1.0 / Math.cbrt(Math.abs(ix * iy * iz)));
        top.normalMatrix.scale(ix * k, iy * k, iz * k);
    }
    public void method_22907(Quaternionf p0) { // multiply
        class_4665 top = stack.getLast();
        top.positionMatrix.rotate(p0);
        top.normalMatrix.rotate(p0);
    }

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
