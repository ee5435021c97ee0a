// Stand-in for GeckoLib's BakedGeoModel (software.bernie.geckolib.cache.object.BakedGeoModel).
package software.bernie.geckolib.cache.object;

import java.util.List;

public record BakedGeoModel(List<GeoBone> topLevelBones) {
}
