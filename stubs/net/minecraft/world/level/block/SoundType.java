// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/** The sounds of a block, with volume and pitch. */
public class SoundType {

    /**
     * The break sound here is block.intentionally_empty.break, unlike Minecraft, where the empty
     * type uses the intentionally_empty event.
     */
    public static final SoundType EMPTY = of("intentionally_empty");
    public static final SoundType STONE = of("stone");
    public static final SoundType WOOD = of("wood");
    public static final SoundType GRAVEL = of("gravel");
    public static final SoundType GRASS = of("grass");
    public static final SoundType SAND = of("sand");
    public static final SoundType WOOL = of("wool");
    public static final SoundType NETHERITE_BLOCK = of("netherite_block");

    private final float volume;
    private final float pitch;
    private final SoundEvent breakSound;

    public SoundType(float volume, float pitch, SoundEvent breakSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.breakSound = breakSound;
    }

    private static SoundType of(String name) {
        return new SoundType(1f, 1f,
                SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("block." + name + ".break")));
    }

    public float getVolume() {
        return volume;
    }

    public float getPitch() {
        return pitch;
    }

    public SoundEvent getBreakSound() {
        return breakSound;
    }
}
