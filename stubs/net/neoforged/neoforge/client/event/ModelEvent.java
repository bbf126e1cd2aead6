// Stand-in for NeoForge: only what the mod calls.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class ModelEvent extends Event {

    /** Posted on the mod bus at client start: models to load beside those of the block states. */
    public static class RegisterAdditional extends ModelEvent implements IModBusEvent {

        public void register(ModelResourceLocation model) {
            // Loaded at once; NeoForge defers loading.
            Minecraft.getInstance().getModelManager().load(model);
        }
    }
}
