// Stand-in for GeckoLib's GeoEntity (software.bernie.geckolib.animatable.GeoEntity).
package software.bernie.geckolib.animatable;

/**
 * Lacks GeckoLib's default methods.
 */
public interface GeoEntity extends GeoAnimatable {
}
