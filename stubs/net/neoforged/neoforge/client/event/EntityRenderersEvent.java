// Stand-in for NeoForge: only what the mod calls.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class EntityRenderersEvent extends Event {

    /** Posted on the mod bus at client start; each provider is made into the type's renderer. */
    public static class RegisterRenderers extends EntityRenderersEvent implements IModBusEvent {

        public <T extends BlockEntity> void registerBlockEntityRenderer(BlockEntityType<? extends T> type,
                BlockEntityRendererProvider<T> provider) {
            // Built at once here; NeoForge only stores the provider.
            Minecraft.getInstance().blockEntityRenderers.put(type,
                    provider.create(new BlockEntityRendererProvider.Context()));
        }
    }
}
