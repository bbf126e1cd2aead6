// Stand-in for NeoForge: only what the mod calls.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;

public class EntityMobGriefingEvent extends Event {
    private final Entity entity;
    private boolean canGrief;

    public EntityMobGriefingEvent(Entity entity, boolean canGrief) {
        this.entity = entity;
        this.canGrief = canGrief;
    }

    public Entity getEntity() {
        return entity;
    }

    public void setCanGrief(boolean canGrief) {
        this.canGrief = canGrief;
    }

    public boolean canGrief() {
        return canGrief;
    }
}
