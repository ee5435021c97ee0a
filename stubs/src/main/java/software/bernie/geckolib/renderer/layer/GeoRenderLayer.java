// Stand-in for GeckoLib's GeoRenderLayer (software.bernie.geckolib.renderer.layer.GeoRenderLayer).
package software.bernie.geckolib.renderer.layer;

import net.minecraft.class_4587;
import net.minecraft.class_4597;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoRenderer;

/** A render layer; the renderer hands it every bone of the model each frame. */
public abstract class GeoRenderLayer<T extends GeoAnimatable> {
    protected GeoRenderLayer(GeoRenderer<T> renderer) {
    }

    public void renderForBone(class_4587 matrices, T animatable, GeoBone bone, class_4597 buffers,
                              float partialTick, int light, int overlay) {
    }
}
