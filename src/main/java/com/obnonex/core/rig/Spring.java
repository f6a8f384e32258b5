package com.obnonex.core.rig;

/**
 * Mola escalar massa-mola amortecida, integrada por Euler semi-implicito. Pura e determinista
 * para um mesmo input.
 */
public final class Spring {
    /**
     * Public and written directly by callers; a non-finite value here makes the next step snap to
     * the target instead of integrating.
     */
    public double value;
    public double velocity;
    private final double stiffness;
    private final double damping;
    private boolean started;

    public Spring(double stiffness, double damping) {
        this.stiffness = stiffness;
        this.damping = damping;
    }

    /**
     * Avanca dt segundos rumo a target, em subpassos de no maximo 1/20 s; dt e limitado a 10 s.
     */
    public double step(double target, double dt) {
        // primeiro passo (ou valor invalido): nasce no repouso, ja no alvo
        if (!started || !Double.isFinite(value)) {
            snap(target);
            return value;
        }
        if (dt <= 0) {
            return value;
        }
        dt = Math.min(dt, 10.0);
        // For unit mass, damping 1 gives critical damping, since c = 2*sqrt(k) reaches the target
        // without overshoot.
        double c = 2.0 * damping * Math.sqrt(stiffness);
        // The 1e-9 keeps rounding error in dt / 0.05 from adding a subpass; dt = 0.1 gives n = 2
        // and h = 0.05.
        int n = Math.max(1, (int) Math.ceil(dt / 0.05 - 1.0e-9));
        double h = dt / n;
        for (int i = 0; i < n; i++) {
            // Velocity is updated before position. Swapping the two lines turns this into explicit
            // Euler, which gains energy and can blow up.
            velocity += (stiffness * (target - value) - c * velocity) * h;
            value += velocity * h;
        }
        return value;
    }

    public void snap(double v) {
        started = true;
        value = v;
        velocity = 0;
    }
}
