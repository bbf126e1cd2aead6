package it.sydetro.opus.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import it.sydetro.opus.Opus;
import it.sydetro.opus.bombarda.BombardaBlock;
import it.sydetro.opus.bombarda.BombardaBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Il disegnatore della bombarda. Una `BlockEntityRenderer` è il pezzo di codice che
 * Minecraft chiama ad ogni fotogramma per ogni bombarda caricata, per tracciare qualcosa sopra il blocco.
 * Tracciare, nel nostro caso, significa due cose:
 * 1) la canna girevole della bombarda, disegnata a mano sopra il blocco statico.
 * 2) i voli in aria, blocchi o oggetti rimpiccioliti che girano su se stessi.
 */
public class DisegnoBombarda implements BlockEntityRenderer<BombardaBlockEntity> {

    /** Il modello della canna, caricato a parte */
    public static final ModelResourceLocation CANNA = new ModelResourceLocation(
        ResourceLocation.fromNamespaceAndPath(Opus.ID, "block/bombarda_canna"), "standalone");

    /* dove sta il perno della canna dentro il blocco */
    private static final double PERNO_X = 0.5, PERNO_Y = 0.5625, PERNO_Z = 0.5;

    /* alzo da fermo, in gradi */
    static final float ALZO_A_RIPOSO = -12f;

    /** fotogramma in cui i voli sono già stati disegnati */
    private static long fotogrammaDeiVoli = Long.MIN_VALUE;

    /**
     * The context is unused; the constructor only satisfies the renderer provider signature.
     */
    public DisegnoBombarda(BlockEntityRendererProvider.Context contesto) {}

    @Override
    public void render(BombardaBlockEntity bombarda, float parziale, PoseStack pila,
            MultiBufferSource buffer, int luce, int coperta) {
        // The barrel is drawn before the flights; both share the same pose stack, each restoring
        // it.
        disegnaCanna(bombarda, parziale, pila, buffer, luce, coperta);
        disegnaVoli(bombarda, parziale, pila, buffer);
    }

    // ------------------------------------------------------------------
    // 1) LA CANNA
    // ------------------------------------------------------------------

    private void disegnaCanna(BombardaBlockEntity bombarda, float parziale, PoseStack pila,
            MultiBufferSource buffer, int luce, int coperta) {

        Minecraft gioco = Minecraft.getInstance();
        BakedModel modello = gioco.getModelManager().getModel(CANNA);
        // A null model means the extra barrel model was not loaded; the barrel is then simply
        // skipped.
        if (modello == null) return;

        BlockPos suo = bombarda.getBlockPos();
        // Falls back to the rest pose when Mire holds no aim for this position.
        float[] mira = Mire.dove(suo, parziale, ALZO_A_RIPOSO, giroDiRiposo(bombarda));

        pila.pushPose();

        /* sposto l'origine sul perno */
        pila.translate(PERNO_X, PERNO_Y, PERNO_Z);
        /* giro di lato e in alto */
        pila.mulPose(Axis.YP.rotationDegrees(mira[0]));
        // Yaw is applied before pitch so the barrel tilts along its own facing, not the world X
        // axis.
        pila.mulPose(Axis.XP.rotationDegrees(mira[1]));
        /* riporto l'origine sull'angolo del blocco: il modello resta al suo posto */
        pila.translate(-PERNO_X, -PERNO_Y, -PERNO_Z);

        // Cutout keeps transparent texels of the barrel model see-through without sorting.
        VertexConsumer vertici = buffer.getBuffer(RenderType.cutout());
        gioco.getBlockRenderer().getModelRenderer().renderModel(pila.last(), vertici, null, modello, 1f, 1f, 1f, luce, coperta);

        pila.popPose();
    }

    /** Il giro a riposo, dal verso del blocco */
    private static float giroDiRiposo(BombardaBlockEntity bombarda) {
        BlockState stato = bombarda.getBlockState();
        if (!stato.hasProperty(BombardaBlock.VERSO)) return 0f;
        // Turns the block facing into the barrel's rest yaw; e.g. a facing with toYRot 90 gives 90
        // degrees.
        return 180f - stato.getValue(BombardaBlock.VERSO).toYRot();
    }

    // ------------------------------------------------------------------
    // 2) I VOLI IN ARIA
    // ------------------------------------------------------------------

    private void disegnaVoli(BombardaBlockEntity bombarda, float parziale, PoseStack pila, MultiBufferSource buffer) {
        // Flights are global, so with none in the air no bombarda does any work here.
        if (Voli.inAria().isEmpty()) return;

        Minecraft gioco = Minecraft.getInstance();
        if (gioco.level == null) return;

        /* i voli sono di tutti: li disegna solo la prima bombarda di ogni fotogramma */
        long fotogramma = gioco.level.getGameTime() * 1000L + (long) (parziale * 1000f);
        // The frame key joins game time and the partial tick in thousandths; e.g. time 500 and
        // partial 0.25 give 500250.
        if (fotogramma == fotogrammaDeiVoli) return;
        fotogrammaDeiVoli = fotogramma;

        // Flights carry world coordinates while the stack sits at this bombarda, hence subtracting
        // its position.
        BlockPos suo = bombarda.getBlockPos();

        for (Voli.Volo volo : Voli.inAria()) {
            double[] dove = volo.dove(parziale);

            pila.pushPose();
            pila.translate(dove[0] - suo.getX(), dove[1] - suo.getY(), dove[2] - suo.getZ());

            // Spin grows by 22 degrees per tick of age, tumbling on X at 0.6 of that rate.
            float giro = (volo.eta + parziale) * 22f;
            pila.mulPose(Axis.YP.rotationDegrees(giro));
            pila.mulPose(Axis.XP.rotationDegrees(giro * 0.6f));
            pila.scale(0.45f, 0.45f, 0.45f);
            // Recentres the unit block after scaling so it spins around its middle, not a corner.
            pila.translate(-0.5, -0.5, -0.5);

            if (volo.oggetto.isEmpty()) {
                // Full-bright light 0xF000F0 keeps flights visible regardless of surrounding
                // light; an empty item means a block flight.
                gioco.getBlockRenderer().renderSingleBlock(volo.stato, pila, buffer, 0xF000F0, OverlayTexture.NO_OVERLAY);
            } else {
                gioco.getItemRenderer().renderStatic(volo.oggetto, ItemDisplayContext.GROUND,
                    0xF000F0, OverlayTexture.NO_OVERLAY, pila, buffer, gioco.level, 0);
            }

            pila.popPose();
        }
    }

    /** si disegna anche se la bombarda è fuori schermo */
    @Override
    public boolean shouldRenderOffScreen(BombardaBlockEntity bombarda) { return true; }

    /** la vedi anche da lontano */
    public int getViewDistance() { return 128; }
}
