// Stand-in for GeckoLib's GeoRenderer (software.bernie.geckolib.renderer.GeoRenderer).
package software.bernie.geckolib.renderer;

import software.bernie.geckolib.animatable.GeoAnimatable;

public interface GeoRenderer<T extends GeoAnimatable> {
}
