// Stand-in for Minecraft 1.21.1 (net/minecraft/client/particle/Particle); not Minecraft itself.
package net.minecraft;

/** A client particle; only named as the return type of ParticleManager.addParticle. */
public abstract class class_703 {
}
