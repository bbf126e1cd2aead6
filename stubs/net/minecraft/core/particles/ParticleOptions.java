// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.core.particles;

public interface ParticleOptions {

    ParticleType<?> getType();
}
