// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/** A world: block states by position (absent is air) and the block entities, kept per chunk. */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final Random random = new Random();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public MinecraftServer getServer() {
        return null;
    }

    @Override
    public long getGameTime() {
        return gameTime;
    }

    public Random getRandom() {
        return random;
    }

    /** The chunk column at those chunk coordinates (its storage is made on first use). */
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(ChunkPos.asLong(chunkX, chunkZ),
                k -> new LevelChunk(this, new ChunkPos(chunkX, chunkZ)));
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** Every chunk that holds something. */
    protected Iterable<LevelChunk> allChunks() {
        return List.copyOf(chunks.values());
    }

    @Override
    public boolean isLoaded(BlockPos pos) {
        return true;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        LevelChunk chunk = chunks.get(ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4));
        return chunk == null ? net.minecraft.world.level.block.Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        LevelChunk chunk = chunks.get(ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4));
        return chunk == null ? null : chunk.getBlockEntities().get(pos);
    }

    /**
     * Puts a state; a block with a block entity gets a new one (kept when the block stays the
     * same), and the old one is removed when the block changes.
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // Flags are ignored here: no neighbour updates or client sync. Height is not checked
        // either, unlike Minecraft.
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        BlockPos at = pos.immutable();
        LevelChunk chunk = getChunkAt(at);
        chunk.setBlockState(at, state);
        BlockEntity be = chunk.getBlockEntities().get(at);
        if (be != null && old.getBlock() != state.getBlock()) {
            chunk.getBlockEntities().remove(at);
            be.setRemoved();
            be = null;
        }
        if (be != null) {
            be.setBlockState(state);
        } else if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity made = entityBlock.newBlockEntity(at, state);
            if (made != null) setBlockEntity(made);
        }
        onBlockStateChange(at, old, state);
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // Always air; Minecraft leaves the fluid's block, so a waterlogged block leaves water.
        return setBlock(pos, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3);
    }

    /** Puts a block entity in the world at its position, replacing any other there. */
    public void setBlockEntity(BlockEntity be) {
        be.setLevel(this);
        be.clearRemoved();
        BlockEntity old = getChunkAt(be.getBlockPos()).getBlockEntities().put(be.getBlockPos(), be);
        if (old != null && old != be) old.setRemoved();
    }

    /** Hook after a state changed at pos. */
    protected void onBlockStateChange(BlockPos pos, BlockState old, BlockState now) {
    }

    public List<? extends Player> players() {
        return List.of();
    }

    public Player getPlayerByUUID(UUID id) {
        for (Player p : players()) {
            if (p.getUUID().equals(id)) return p;
        }
        return null;
    }

    /** The nearest player within distance (any distance if negative), or null. */
    public Player getNearestPlayer(double x, double y, double z, double distance, boolean creativeOnly) {
        // The boolean is ignored here; Minecraft uses it to skip creative players and always skips
        // spectators.
        Player best = null;
        double bestSq = -1;
        for (Player p : players()) {
            double sq = p.distanceToSqr(x, y, z);
            if ((distance < 0 || sq < distance * distance) && (best == null || sq < bestSq)) {
                best = p;
                bestSq = sq;
            }
        }
        return best;
    }

    /** Host: a sound played at a position, with the game time. */
    public record Sound(BlockPos pos, SoundEvent sound, long time) {
    }

    /** Host: every sound played, oldest first. */
    public final List<Sound> sounds = new ArrayList<>();

    /** Plays a sound for the players around (the stand-in records it). */
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(new Sound(pos.immutable(), sound, gameTime));
    }
}
