// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.world.entity;

public abstract class LivingEntity extends Entity {
}
