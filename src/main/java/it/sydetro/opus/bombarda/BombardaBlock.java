/*
 * Defines a horizontal-facing Create kinetic block that turns about the vertical axis and takes
 * its shaft only from below, paired through IBE with BombardaBlockEntity. Placement sets the
 * facing and, on the server, records the placing player's UUID and name on the entity. Using the
 * block with an empty hand checks permission on the server and opens the entity's screen.
 * Sneak-wrenching first drops the clipboard held in slot 0 of the entity's handler, then lets the
 * superclass handle the wrench.
 */
package it.sydetro.opus.bombarda;

import com.simibubi.create.content.kinetics.base.KineticBlock;
import com.simibubi.create.foundation.block.IBE;

import it.sydetro.opus.Impostazioni;
import it.sydetro.opus.registro.Registro;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Il blocco della Bombarda: cinetico, mosso da un albero dal basso.
 */
public class BombardaBlock extends KineticBlock implements IBE<BombardaBlockEntity> {

    /** Il lato verso cui guarda il blocco. */
    public static final DirectionProperty VERSO = BlockStateProperties.HORIZONTAL_FACING;

    public BombardaBlock(BlockBehaviour.Properties proprieta) {
        super(proprieta);
        // North is only the default until getStateForPlacement sets the real facing.
        registerDefaultState(defaultBlockState().setValue(VERSO, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> costruttore) {
        // VERSO is added to the same builder handed to super, so the facing and the kinetic
        // properties end up in one state definition.
        super.createBlockStateDefinition(costruttore.add(VERSO));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext contesto) {
        // The block takes the horizontal direction the placing player is looking in.
        return defaultBlockState().setValue(VERSO, contesto.getHorizontalDirection());
    }

    @Override
    public InteractionResult onSneakWrenched(BlockState stato, UseOnContext contesto) {
        // The clipboard is extracted and dropped before super runs, so it is out of the handler
        // before the wrench takes the block; if there is no entity, nothing is dropped.
        withBlockEntityDo(contesto.getLevel(), contesto.getClickedPos(), bombarda -> {
            // La lista dentro non va persa: la si butta fuori
            ItemStack appunti = bombarda.appunti().extractItem(0, 1, false);
            if (!appunti.isEmpty()) {
                popResource(contesto.getLevel(), contesto.getClickedPos(), appunti);
            }
        });

        return super.onSneakWrenched(stato, contesto);
    }

    @Override
    public void setPlacedBy(Level mondo, BlockPos dove, BlockState stato, LivingEntity chi, ItemStack pila) {
        super.setPlacedBy(mondo, dove, stato, chi, pila);
        // Only a player placing on the server becomes the recorded placer; other entities leave it
        // unset.
        if (mondo.isClientSide || !(chi instanceof Player giocatore)) {
            return;
        }
        withBlockEntityDo(mondo, dove, bombarda ->
                bombarda.piazzataDa(giocatore.getUUID(), giocatore.getGameProfile().getName()));
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState stato) {
        // The vertical axis matches the one face, DOWN, that accepts a shaft.
        return Direction.Axis.Y;
    }

    @Override
    public boolean hasShaftTowards(LevelReader mondo, BlockPos dove, BlockState stato, Direction faccia) {
        // L'albero entra solo dal basso
        return faccia == Direction.DOWN;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState stato, Level mondo, BlockPos dove,
                                               Player giocatore, BlockHitResult colpo) {
        if (mondo.isClientSide) {
            // The client only reports success; the permission check and the screen are handled on
            // the server.
            return InteractionResult.SUCCESS;
        }
        if (!(giocatore instanceof ServerPlayer chi)) {
            return InteractionResult.PASS;
        }
        // The player's name and whether they hold permission level 2 decide access; a denial shows
        // a message on the action bar and still consumes the click.
        if (!Impostazioni.puo(chi.getGameProfile().getName(), chi.hasPermissions(2))) {
            chi.displayClientMessage(Component.translatable("opus.messaggio.niente_permesso"), true);
            return InteractionResult.CONSUME;
        }
        withBlockEntityDo(mondo, dove, bombarda -> bombarda.apriSchermata(chi));
        return InteractionResult.CONSUME;
    }

    @Override
    public Class<BombardaBlockEntity> getBlockEntityClass() {
        return BombardaBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends BombardaBlockEntity> getBlockEntityType() {
        return Registro.BOMBARDA_ENTITA.get();
    }
}
