// Stand-in for GeckoLib's BakedModelFactory (software.bernie.geckolib.loading.object.BakedModelFactory).
package software.bernie.geckolib.loading.object;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

/** Turns a geometry tree into GeoBones (rotation degrees to radians); the same for every namespace. */
public class BakedModelFactory {
    private static final BakedModelFactory DEFAULT = new BakedModelFactory();

    public static BakedModelFactory getForNamespace(String namespace) {
        return DEFAULT;
    }

    public BakedGeoModel constructGeoModel(GeometryTree tree) {
        return new BakedGeoModel(bake(null, tree.topLevelBones()));
    }

    /**
     * Only bones are baked in this stub and the JSON's cubes are never read, unlike GeckoLib's
     * factory, which also bakes each bone's cubes.
     */
    private static List<GeoBone> bake(GeoBone parent, List<GeometryTree.Node> nodes) {
        List<GeoBone> out = new ArrayList<>();
        for (GeometryTree.Node n : nodes) {
            Vector3f rot = vec(n.bone().rotation).mul((float) (Math.PI / 180));
            GeoBone bone = new GeoBone(parent, n.bone().name, vec(n.bone().pivot), rot);
            bone.getChildBones().addAll(bake(bone, n.children()));
            out.add(bone);
        }
        return out;
    }

    private static Vector3f vec(float[] v) {
        return v == null || v.length < 3 ? new Vector3f() : new Vector3f(v[0], v[1], v[2]);
    }
}
