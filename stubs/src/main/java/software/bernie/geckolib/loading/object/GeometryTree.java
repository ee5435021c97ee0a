// Stand-in for GeckoLib's GeometryTree (software.bernie.geckolib.loading.object.GeometryTree).
package software.bernie.geckolib.loading.object;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import software.bernie.geckolib.loading.json.raw.Model;

/** The raw bones of the first geometry, linked parent to children (JSON order kept). */
public record GeometryTree(List<Node> topLevelBones) {
    public record Node(Model.Bone bone, List<Node> children) {
    }

    public static GeometryTree fromModel(Model model) {
        if (model == null || model.geometry == null || model.geometry.length == 0)
            throw new IllegalArgumentException("no \"minecraft:geometry\"");
        Model.Bone[] bones = model.geometry[0].bones == null ? new Model.Bone[0] : model.geometry[0].bones;
        Map<String, Node> byName = new LinkedHashMap<>();
        for (Model.Bone b : bones) {
            if (b.name == null) throw new IllegalArgumentException("a bone has no name");
            byName.put(b.name, new Node(b, new ArrayList<>()));
        }
        List<Node> top = new ArrayList<>();
        for (Node n : byName.values()) {
            // A missing parent makes the bone a top-level one.
            Node parent = n.bone().parent == null ? null : byName.get(n.bone().parent);
            (parent == null || parent == n ? top : parent.children()).add(n);
        }
        return new GeometryTree(top);
    }
}
