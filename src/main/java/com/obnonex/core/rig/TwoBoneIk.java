package com.obnonex.core.rig;

/**
 * IK analitica de dois ossos (ex.: coxa/canela, braco/antebraco). Orienta o osso proximal e
 * dobra o medio para que a extremidade alcance um alvo world, com o plano da dobra definido
 * por um polo. Pura e determinista para um mesmo input.
 */
public final class TwoBoneIk {
    public static final int KNEE = 1;
    public static final int ELBOW = -1;

    private TwoBoneIk() {
    }

    /**
     * Resolve a cadeia {@code upperIndex -> lowerIndex -> footIndex} e aplica as rotacoes em
     * {@code upperIndex} e {@code lowerIndex}, misturadas por weight (0 = nao mexe). Retorna o
     * erro residual.
     *
     * @param s           skeleton a articular (modificado)
     * @param upperIndex  osso proximal
     * @param lowerIndex  osso medio (joelho/cotovelo)
     * @param footIndex   extremidade ancorada em {@code targetWorld}
     * @param targetWorld alvo world da extremidade
     * @param poleWorld   ponto world que define o plano da dobra
     * @param hinge       KNEE ou ELBOW
     * @param weight      0..1
     * @return distancia entre a extremidade final e {@code targetWorld}
     */
    public static double solve(Skeleton s, int upperIndex, int lowerIndex, int footIndex,
                               double[] targetWorld, double[] poleWorld, int hinge, double weight) {
        if (weight <= 0) {
            return Quat.V.dist(s.pos(footIndex), targetWorld);
        }
        // Bone lengths come from the y component of rest plus offset, so the chain is taken to
        // extend along local y.
        double a = s.bone(lowerIndex).rest[1] + s.bone(lowerIndex).off[1];
        double b = s.bone(footIndex).rest[1] + s.bone(footIndex).off[1];
        // alvo e polo relativos ao UPPER, no frame do pai dele
        Quat parentRot = s.parentRot(upperIndex);
        Quat invParentRot = parentRot.inverse();
        double[] upperPos = s.pos(upperIndex);
        // Target and pole are moved into the parent's frame so the basis built by angles can be
        // set directly as the upper bone's rotation.
        double[] t = invParentRot.rotate(Quat.V.sub(targetWorld, upperPos));
        double[] p = invParentRot.rotate(Quat.V.sub(poleWorld, upperPos));
        double[] ang = angles(a, b, t, p, hinge);
        // UPPER: orientacao-alvo a partir da base calculada
        Quat upperModelRot = Quat.fromBasis(new double[]{ang[0], ang[1], ang[2]},
                new double[]{ang[3], ang[4], ang[5]}, new double[]{ang[6], ang[7], ang[8]});
        Skeleton.Bone upperBone = s.bone(upperIndex);
        Quat current = upperBone.local();
        upperBone.set(weight >= 1.0 ? upperModelRot : Quat.slerp(current, upperModelRot, weight));
        // LOWER: pitch interpolado ate a dobra; yaw e roll atenuados pelo weight
        Skeleton.Bone lowerBone = s.bone(lowerIndex);
        double kneeBend = ang[9];
        // A weight above 1 acts as 1, both here and in the weight >= 1.0 test above.
        double applied = Math.min(1.0, weight);
        double targetPitch = lowerBone.pitch + (kneeBend - lowerBone.pitch) * applied;
        // At weight 1, yaw and roll go to zero and leave a pure pitch hinge; at 0.5 they are
        // halved.
        double lockFrac = 1.0 - applied;
        lowerBone.set(targetPitch, lowerBone.yaw * lockFrac, lowerBone.roll * lockFrac);
        s.solve();
        return Quat.V.dist(s.pos(footIndex), targetWorld);
    }

    /**
     * Calcula a base do osso proximal e o angulo de dobra (radianos) pela lei dos cossenos. A
     * distancia ao alvo e limitada ao alcance da cadeia.
     *
     * @param upperLen    comprimento do osso proximal
     * @param lowerLen    comprimento do osso distal
     * @param targetLocal posicao do alvo relativa ao osso proximal
     * @param poleLocal   polo no mesmo frame
     * @param hinge       KNEE ou ELBOW (ELBOW inverte o eixo z)
     * @return eixos x, y, z da base (9 valores) seguidos da dobra com o sinal do hinge
     */
    public static double[] angles(double upperLen, double lowerLen,
                                  double[] targetLocal, double[] poleLocal, int hinge) {
        double d = Quat.V.len(targetLocal);
        // The reach is kept 1e-4 inside both limits so the chain never lies fully straight or
        // fully folded. Lengths 0.5 and 0.4 give d in [0.1001, 0.8999].
        double minD = Math.abs(upperLen - lowerLen) + 1.0e-4;
        double maxD = upperLen + lowerLen - 1.0e-4;
        // The direction is taken before clamping, so a target out of reach still sets the aim. A
        // target at the origin falls back to +y.
        double[] a_hat = d < 1e-9 ? new double[]{0, 1, 0} : Quat.V.mul(targetLocal, 1.0 / d);
        d = Math.max(minD, Math.min(maxD, d));
        // plano da dobra: polo projetado ortogonal ao eixo do alvo, com fallbacks quando degenerado
        double[] dx = Quat.V.sub(poleLocal, Quat.V.mul(a_hat, Quat.V.dot(poleLocal, a_hat)));
        if (Quat.V.len(dx) < 1e-6) {
            dx = Quat.V.cross(a_hat, new double[]{1, 0, 0});
            if (Quat.V.len(dx) < 1e-6) {
                dx = Quat.V.cross(a_hat, new double[]{0, 0, 1});
            }
        }
        dx = Quat.V.norm(dx);
        // posicao do joelho/cotovelo pela lei dos cossenos
        double along = (upperLen * upperLen + d * d - lowerLen * lowerLen) / (2.0 * upperLen * d);
        // Rounding can push the value just past ±1, which would make the sqrt below return NaN.
        along = Math.max(-1.0, Math.min(1.0, along));
        double half = Math.sqrt(1.0 - along * along);
        double[] elbow = Quat.V.mul(
                Quat.V.add(Quat.V.mul(a_hat, along), Quat.V.mul(dx, half)), upperLen);
        double[] dy = Quat.V.norm(elbow);
        double[] toTgt = Quat.V.sub(Quat.V.mul(a_hat, d), elbow);
        // eixo z: direcao elo->alvo projetada ortogonal a dy
        double[] dzCand = Quat.V.sub(toTgt, Quat.V.mul(dy, Quat.V.dot(toTgt, dy)));
        double[] dz = Quat.V.len(dzCand) < 1e-9
                ? Quat.V.norm(Quat.V.cross(new double[]{1, 0, 0}, dy))
                : Quat.V.norm(dzCand);
        // Flipping z reverses the side the bend goes to, and the hinge sign on the returned bend
        // matches it.
        if (hinge == ELBOW) {
            dz = Quat.V.mul(dz, -1.0);
        }
        // This re-orthogonalizes the basis: x comes from y × z, then z is rebuilt, so fromBasis
        // gets three orthonormal, right-handed axes.
        double[] dx2 = Quat.V.norm(Quat.V.cross(dy, dz));
        dz = Quat.V.cross(dx2, dy);
        // dobra: pi menos o angulo interno no elo
        double cosC = (upperLen * upperLen + lowerLen * lowerLen - d * d)
                / (2.0 * upperLen * lowerLen);
        cosC = Math.max(-1.0, Math.min(1.0, cosC));
        // The bend is 0 when the chain is straight (cosC = -1). With lengths 1 and 1 and d = 1,
        // cosC = 0.5, the inner angle is 60 degrees and the bend is 120 degrees.
        double bendAngle = Math.PI - Math.acos(cosC);
        return new double[]{
                dx2[0], dx2[1], dx2[2],
                dy[0], dy[1], dy[2],
                dz[0], dz[1], dz[2],
                bendAngle * hinge};
    }
}
