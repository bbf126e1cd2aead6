// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.world.ticks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/** Scheduled ticks of one kind (blocks or fluids), in the order they were asked. */
public class LevelTicks<T> {
    public record ScheduledTick<T>(T type, BlockPos pos, long triggerTick) {
    }

    private final List<ScheduledTick<T>> ticks = new ArrayList<>();

    /** Records a tick; one already waiting for the same type and place is kept instead. */
    public void schedule(T type, BlockPos pos, long triggerTick) {
        if (!hasScheduledTick(pos, type)) ticks.add(new ScheduledTick<>(type, pos.immutable(), triggerTick));
    }

    public boolean hasScheduledTick(BlockPos pos, T type) {
        for (ScheduledTick<T> t : ticks) {
            if (t.pos().equals(pos) && t.type() == type) return true;
        }
        return false;
    }

    /** Drops every tick inside the box. */
    public void clearArea(BoundingBox box) {
        ticks.removeIf(t -> box.isInside(t.pos()));
    }

    public List<ScheduledTick<T>> all() {
        return List.copyOf(ticks);
    }

    /** Removes and gives the ticks due at or before time. */
    public List<ScheduledTick<T>> takeDue(long time) {
        // Due ticks come out in scheduling order; Minecraft runs them by trigger time, then
        // priority.
        List<ScheduledTick<T>> due = new ArrayList<>();
        for (Iterator<ScheduledTick<T>> it = ticks.iterator(); it.hasNext(); ) {
            ScheduledTick<T> t = it.next();
            if (t.triggerTick() <= time) {
                due.add(t);
                it.remove();
            }
        }
        return due;
    }
}
