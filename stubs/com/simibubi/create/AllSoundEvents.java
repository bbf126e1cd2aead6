// Stand-in for Create: only what the mod calls.
package com.simibubi.create;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** Create's sounds; nothing is heard here, each play is recorded. */
public enum AllSoundEvents {
    SCHEMATICANNON_LAUNCH_BLOCK;

    /** One sound played on the server. */
    public record Played(AllSoundEvents sound, Level level, BlockPos pos, float volume, float pitch) {
    }

    private static final int KEPT = 256;
    private static final Deque<Played> PLAYED = new ArrayDeque<>();

    public void playOnServer(Level level, BlockPos pos, float volume, float pitch) {
        synchronized (PLAYED) {
            if (PLAYED.size() == KEPT) PLAYED.removeFirst();
            PLAYED.addLast(new Played(this, level, pos.immutable(), volume, pitch));
        }
    }

    /** The last sounds played, oldest first. */
    public static List<Played> played() {
        synchronized (PLAYED) {
            return new ArrayList<>(PLAYED);
        }
    }
}
