// Stand-in for Minecraft 1.21.1 (net/minecraft/client/particle/ParticleManager); not Minecraft itself.
package net.minecraft;

/** Spawns client particles; particles are not simulated or drawn here (LightParticleMixin target). */
public class class_702 {
    public class_703 method_3056(class_2394 parameters, double x, double y, double z,
            double velocityX, double velocityY, double velocityZ) { // addParticle
        return null;
    }
}
