// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;

public class ModelManager {

    /** A loaded model; the stand-in keeps only its location. */
    public record Baked(ModelResourceLocation location) implements BakedModel {}

    private final Map<ModelResourceLocation, BakedModel> models = new HashMap<>();

    /** The model, or null when it was never loaded. */
    public BakedModel getModel(ModelResourceLocation location) {
        // The game returns its missing model here, not null.
        return models.get(location);
    }

    /** Loads the model if assets/<namespace>/models/<path>.json is on the classpath. */
    public void load(ModelResourceLocation location) {
        String path = "assets/" + location.id().getNamespace() + "/models/" + location.id().getPath() + ".json";
        if (ModelManager.class.getClassLoader().getResource(path) != null) models.put(location, new Baked(location));
    }
}
