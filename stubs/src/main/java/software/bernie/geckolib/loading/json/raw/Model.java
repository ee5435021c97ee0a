// Stand-in for GeckoLib's raw model JSON (software.bernie.geckolib.loading.json.raw.Model).
package software.bernie.geckolib.loading.json.raw;

import com.google.gson.annotations.SerializedName;

/** A Bedrock ".geo.json" as read by Gson; only what the bone tree needs. */
public class Model {
    @SerializedName("minecraft:geometry")
    public Geometry[] geometry;

    public static class Geometry {
        public Bone[] bones;
    }

    public static class Bone {
        public String name;
        public String parent;
        public float[] pivot;
        public float[] rotation;
    }
}
