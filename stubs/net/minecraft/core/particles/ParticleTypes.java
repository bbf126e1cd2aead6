// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.core.particles;

public class ParticleTypes {

    public static final ParticleType<BlockParticleOption> BLOCK = new ParticleType<>("minecraft:block");
}
