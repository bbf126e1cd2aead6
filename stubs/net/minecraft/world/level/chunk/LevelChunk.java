// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A 16x16 column: the states put in it (air is absent) and its block entities. */
public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public Level getLevel() {
        return level;
    }

    public ChunkPos getPos() {
        return pos;
    }

    public BlockState getBlockState(BlockPos at) {
        BlockState state = states.get(at);
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    /** Stores a state and nothing else (the level does the rest). */
    public void setBlockState(BlockPos at, BlockState state) {
        if (state.isAir()) states.remove(at);
        else states.put(at.immutable(), state);
    }

    /** The states put in this chunk, by position (live view). */
    public Map<BlockPos, BlockState> getBlockStates() {
        return states;
    }

    /** The block entities of this chunk, by position (live view). */
    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return blockEntities;
    }
}
