// Stand-in for GeckoLib's GeoBone (software.bernie.geckolib.cache.object.GeoBone).
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;

/** A bone of a baked model: tree links, hidden flag, and its live pose (rotation in radians, position in pixels). */
public class GeoBone {
    private final String name;
    private final GeoBone parent;
    private final List<GeoBone> children = new ArrayList<>();
    private final Vector3f initialRotation;
    private final Vector3f rotation = new Vector3f(), position = new Vector3f(), scale = new Vector3f(1);
    private boolean hidden;

    /**
     * The pivot argument is dropped in this stub, so a bone here has no pivot, unlike GeckoLib's
     * GeoBone, which keeps a pivot point.
     */
    public GeoBone(GeoBone parent, String name, Vector3f pivot, Vector3f initialRotation) {
        this.parent = parent;
        this.name = name;
        this.initialRotation = initialRotation;
        resetToInitial();
    }

    public String getName() {
        return name;
    }

    public GeoBone getParent() {
        return parent;
    }

    public List<GeoBone> getChildBones() {
        return children;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public Vector3f getRotation() {
        return rotation;
    }

    public Vector3f getPosition() {
        return position;
    }

    public Vector3f getScale() {
        return scale;
    }

    public void resetToInitial() {
        rotation.set(initialRotation);
        position.zero();
        scale.set(1);
    }

    @Override
    public String toString() {
        return name;
    }
}
