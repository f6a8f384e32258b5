// Stand-in for Minecraft 1.21.1 (net/minecraft/client/particle/ParticleManager); not Minecraft itself.
package net.minecraft;

/** Client particles (LightParticleMixin target); particles are not simulated or drawn here. */
public class class_702 {
}
