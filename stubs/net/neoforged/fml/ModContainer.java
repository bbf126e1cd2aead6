// Stand-in for NeoForge (FML): only what the mod calls.
package net.neoforged.fml;

import net.neoforged.bus.api.IEventBus;

public class ModContainer {
    private final String modId;
    private final IEventBus eventBus;
    /** The constructed @Mod instance, once built. */
    Object instance;

    public ModContainer(String modId, IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
    }

    public IEventBus getEventBus() {
        return eventBus;
    }

    public Object getInstance() {
        return instance;
    }
}
