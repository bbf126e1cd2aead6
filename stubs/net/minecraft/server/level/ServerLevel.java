// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.server.level;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Fallable;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.TickingBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.ticks.LevelTicks;
import net.neoforged.neoforge.capabilities.BlockCapability;

/**
 * The server's world. A chunk is loaded while a player stands within {@link #LOADED_RADIUS}
 * chunks of it or a ticket forces it; block entities of loaded chunks tick.
 */
public class ServerLevel extends Level {
    /** Chunks around a player that stay loaded (square radius). */
    public static final int LOADED_RADIUS = 4;
    /** Ticks before a placed falling block falls. */
    private static final int FALL_DELAY = 2;

    private final MinecraftServer server;
    private final Path folder;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final LevelTicks<Block> blockTicks = new LevelTicks<>();
    private final LevelTicks<Fluid> fluidTicks = new LevelTicks<>();
    private final DimensionDataStorage dataStorage;
    /** Forced chunks: chunk key to the tickets holding it. */
    private final Map<Long, Set<String>> forced = new HashMap<>();
    /** The forced chunks as the last tick found them: a ticket loads (or frees) its chunk at the next tick. */
    private final Set<Long> forcedAtTick = new HashSet<>();
    /** Chunks seen loaded at the last check. */
    private final Set<Long> loaded = new HashSet<>();
    /** Host: stacks dropped in the world (there are no item entities), with where they fell. */
    public final List<Dropped> dropped = new ArrayList<>();

    /** A stack dropped at a position. */
    public record Dropped(BlockPos pos, ItemStack stack) {}

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path folder) {
        super(dimension, false);
        this.server = server;
        this.folder = folder;
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"), registryAccess());
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public HolderLookup.Provider registryAccess() {
        return server.registryAccess();
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public LevelTicks<Block> getBlockTicks() {
        return blockTicks;
    }

    public LevelTicks<Fluid> getFluidTicks() {
        return fluidTicks;
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> here = new ArrayList<>();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (p.level() == this) here.add(p);
        }
        return here;
    }

    // --- chunk loading ---

    @Override
    public boolean isLoaded(BlockPos pos) {
        return isChunkLoaded(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** Forced by a ticket, or within LOADED_RADIUS chunks of a player here. */
    public boolean isChunkLoaded(int chunkX, int chunkZ) {
        if (forcedAtTick.contains(ChunkPos.asLong(chunkX, chunkZ))) return true;
        for (ServerPlayer p : players()) {
            int px = p.blockPosition().getX() >> 4;
            int pz = p.blockPosition().getZ() >> 4;
            if (Math.abs(px - chunkX) <= LOADED_RADIUS && Math.abs(pz - chunkZ) <= LOADED_RADIUS) return true;
        }
        return false;
    }

    /**
     * Adds or removes a ticket (named by its owner) forcing a chunk. isLoaded follows at the start of
     * the next tick, when block entities of a chunk that stops being loaded are told.
     */
    public boolean setChunkForced(int chunkX, int chunkZ, String ticket, boolean add) {
        long key = ChunkPos.asLong(chunkX, chunkZ);
        boolean changed;
        if (add) {
            changed = forced.computeIfAbsent(key, k -> new HashSet<>()).add(ticket);
        } else {
            Set<String> tickets = forced.get(key);
            changed = tickets != null && tickets.remove(ticket);
            if (tickets != null && tickets.isEmpty()) forced.remove(key);
        }
        return changed;
    }

    /** The chunks forced by tickets (chunk keys). */
    public Set<Long> getForcedChunks() {
        return Set.copyOf(forced.keySet());
    }

    /** Notices chunks that stopped (or started) being loaded; unloaded ones tell their block entities. */
    public void updateChunkLoading() {
        for (LevelChunk chunk : allChunks()) {
            long key = chunk.getPos().toLong();
            boolean now = isChunkLoaded(chunk.getPos().x, chunk.getPos().z);
            if (now && loaded.add(key)) continue;
            if (!now && loaded.remove(key)) {
                for (BlockEntity be : List.copyOf(chunk.getBlockEntities().values())) be.onChunkUnloaded();
            }
        }
    }

    /** The server stops: every loaded chunk unloads and the tickets go. */
    public void close() {
        forced.clear();
        forcedAtTick.clear();
        for (LevelChunk chunk : allChunks()) {
            if (!loaded.remove(chunk.getPos().toLong())) continue;
            for (BlockEntity be : List.copyOf(chunk.getBlockEntities().values())) be.onChunkUnloaded();
        }
    }

    // --- blocks ---

    @Override
    protected void onBlockStateChange(BlockPos pos, BlockState old, BlockState now) {
        if (now.getBlock() instanceof Fallable && old.getBlock() != now.getBlock()) {
            scheduleTick(pos, now.getBlock(), FALL_DELAY);
        }
    }

    public void scheduleTick(BlockPos pos, Block block, int delay) {
        blockTicks.schedule(block, pos, gameTime + delay);
    }

    public void scheduleTick(BlockPos pos, Fluid fluid, int delay) {
        fluidTicks.schedule(fluid, pos, gameTime + delay);
    }

    /** What a block offers through a capability at pos (its block entity's), or null. */
    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        return capability.getCapability(this, pos, getBlockState(pos), getBlockEntity(pos), context);
    }

    /** Host: particles sent to the players around, with where and how many. */
    public record Particles(ParticleOptions particle, double x, double y, double z, int count) {}

    /** Host: every particle burst sent, oldest first. */
    public final List<Particles> particles = new ArrayList<>();

    /** Sends particles to the players around (the stand-in records them); gives how many. */
    public int sendParticles(ParticleOptions particle, double x, double y, double z, int count,
                             double dx, double dy, double dz, double speed) {
        particles.add(new Particles(particle, x, y, z, count));
        return count;
    }

    /** An explosion: the Detonate event may spare some blocks, the rest become air. */
    public void explode(List<BlockPos> blocks) {
        List<BlockPos> affected = new ArrayList<>(blocks);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.level.ExplosionEvent.Detonate(this, affected));
        for (BlockPos p : affected) removeBlock(p, false);
    }

    /** Host: a fluid makes a block at pos (as lava meeting water does), unless the event stops it. */
    public boolean fluidPlaceBlock(BlockPos pos, BlockState made) {
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.level.BlockEvent.FluidPlaceBlockEvent(this, pos, made)).isCanceled()) return false;
        return setBlock(pos, made, 3);
    }

    /** Host: the piston at pos pushes the line of blocks in front of it (at most 12) one step, unless Pre stops it. */
    public boolean pushPiston(BlockPos pos, net.minecraft.core.Direction direction) {
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.level.PistonEvent.Pre(
                this, pos, getBlockState(pos), direction)).isCanceled()) return false;
        List<BlockPos> line = new ArrayList<>();
        for (BlockPos p = pos.relative(direction); !getBlockState(p).isAir(); p = p.relative(direction)) {
            if (line.size() == 12) return false;
            line.add(p);
        }
        for (int i = line.size() - 1; i >= 0; i--) {
            setBlock(line.get(i).relative(direction), getBlockState(line.get(i)), 3);
            removeBlock(line.get(i), true);
        }
        return true;
    }

    // --- ticking ---

    /** One server tick: time, due scheduled ticks, then block entities of loaded chunks. */
    public void tick() {
        gameTime++;
        forcedAtTick.clear();
        forcedAtTick.addAll(forced.keySet());
        updateChunkLoading();
        for (LevelTicks.ScheduledTick<Block> t : blockTicks.takeDue(gameTime)) {
            BlockState state = getBlockState(t.pos());
            if (state.getBlock() != t.type() || !(state.getBlock() instanceof Fallable)) continue;
            BlockPos below = t.pos().below();
            if (getBlockState(below).isAir()) {
                setBlock(t.pos(), Blocks.AIR.defaultBlockState(), 3);
                setBlock(below, state, 3);
            }
        }
        fluidTicks.takeDue(gameTime);
        List<BlockEntity> ticking = new ArrayList<>();
        for (LevelChunk chunk : allChunks()) {
            if (!loaded.contains(chunk.getPos().toLong())) continue;
            for (BlockEntity be : chunk.getBlockEntities().values()) {
                if (be instanceof TickingBlockEntity) ticking.add(be);
            }
        }
        for (BlockEntity be : ticking) {
            if (!be.isRemoved() && getBlockEntity(be.getBlockPos()) == be) ((TickingBlockEntity) be).tick();
        }
    }

    // --- saving ---

    /** Writes blocks, block entities, game time and saved data into the world folder. */
    public void save() {
        CompoundTag root = new CompoundTag();
        root.putLong("GameTime", gameTime);
        ListTag blocks = new ListTag();
        ListTag entities = new ListTag();
        for (LevelChunk chunk : allChunks()) {
            for (Map.Entry<BlockPos, BlockState> e : chunk.getBlockStates().entrySet()) {
                CompoundTag b = posTag(e.getKey());
                b.putInt("State", Block.getId(e.getValue()));
                blocks.add(b);
            }
            for (BlockEntity be : chunk.getBlockEntities().values()) {
                CompoundTag b = posTag(be.getBlockPos());
                b.put("Data", be.saveWithoutMetadata(registryAccess()));
                entities.add(b);
            }
        }
        root.put("Blocks", blocks);
        root.put("BlockEntities", entities);
        try {
            Files.createDirectories(folder);
            NbtIo.writeCompressed(root, folder.resolve("level.dat"));
        } catch (IOException e) {
            throw new UncheckedIOException("cannot save the level", e);
        }
        dataStorage.save();
    }

    /** Reads back what save wrote, if there is a saved level. */
    public void load() {
        Path file = folder.resolve("level.dat");
        if (!Files.isRegularFile(file)) return;
        CompoundTag root;
        try {
            root = NbtIo.readCompressed(file);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read the level", e);
        }
        gameTime = root.getLong("GameTime");
        ListTag blocks = root.getList("Blocks", 10);
        for (int i = 0; i < blocks.size(); i++) {
            CompoundTag b = blocks.getCompound(i);
            BlockState state = Block.stateById(b.getInt("State"));
            if (state != null) getChunkAt(pos(b)).setBlockState(pos(b), state);
        }
        ListTag entities = root.getList("BlockEntities", 10);
        for (int i = 0; i < entities.size(); i++) {
            CompoundTag b = entities.getCompound(i);
            BlockPos at = pos(b);
            BlockState state = getBlockState(at);
            if (!(state.getBlock() instanceof EntityBlock entityBlock)) continue;
            BlockEntity be = entityBlock.newBlockEntity(at, state);
            if (be == null) continue;
            be.setLevel(this);
            be.loadWithComponents(b.getCompound("Data"), registryAccess());
            setBlockEntity(be);
        }
    }

    private static CompoundTag posTag(BlockPos p) {
        CompoundTag t = new CompoundTag();
        t.putInt("X", p.getX());
        t.putInt("Y", p.getY());
        t.putInt("Z", p.getZ());
        return t;
    }

    private static BlockPos pos(CompoundTag t) {
        return new BlockPos(t.getInt("X"), t.getInt("Y"), t.getInt("Z"));
    }
}
