// Stand-in for GeckoLib's BlockAndItemGeoLayer (software.bernie.geckolib.renderer.layer.BlockAndItemGeoLayer).
package software.bernie.geckolib.renderer.layer;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_811;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoRenderer;

/** Draws the item stack a subclass picks for a bone, inside a pushed matrix. */
public class BlockAndItemGeoLayer<T extends GeoAnimatable> extends GeoRenderLayer<T> {
    public BlockAndItemGeoLayer(GeoRenderer<T> renderer) {
        super(renderer);
    }

    protected class_1799 getStackForBone(GeoBone bone, T animatable) {
        return null;
    }

    protected void renderStackForBone(class_4587 matrices, GeoBone bone, class_1799 stack, T animatable,
                                      class_4597 buffers, float partialTick, int light, int overlay) {
        class_1309 living = animatable instanceof class_1309 l ? l : null;
        // The display context is fixed in this stub rather than asked for per stack, while
        // GeckoLib's layer gets it from getTransformTypeForStack.
        class_310.method_1551().method_1480().method_23177(living, stack, class_811.field_4320, false, matrices,
                buffers, animatable instanceof class_1297 e ? e.method_37908() : null, light, overlay, 0);
    }

    @Override
    public void renderForBone(class_4587 matrices, T animatable, GeoBone bone, class_4597 buffers,
                              float partialTick, int light, int overlay) {
        // Only items are drawn in this stub; GeckoLib's layer also renders a block state that
        // getBlockForBone picks.
        class_1799 stack = getStackForBone(bone, animatable);
        if (stack == null) return;
        matrices.method_22903();
        // Notes say which bone the item is drawn at.
        class_4597 at = new class_4597() {
            @Override public void note(String what) { buffers.note(what + " at " + bone.getName()); }
        };
        renderStackForBone(matrices, bone, stack, animatable, at, partialTick, light, overlay);
        matrices.method_22909();
    }
}
