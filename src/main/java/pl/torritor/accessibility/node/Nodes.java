package pl.torritor.accessibility.node;

import android.accessibilityservice.AccessibilityService;
import android.util.Log;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Nodes {
    private static final String TAG = "Nodes";

    ArrayList<Node> list = new ArrayList<>();

    public Nodes(AccessibilityService accessibilityService) {
        // The list is built once here and does not follow later changes on screen.
        ArrayList<Node> nodes = collectNodes(accessibilityService);
        list.addAll(nodes);
    }

    private ArrayList<Node> collectNodes(AccessibilityService accessibilityService) {
        ArrayList<Node> nodesToAdd = new ArrayList<>();

        // Any failure during traversal, including a null root, yields an empty list. Partial
        // results are dropped because nothing is added until the whole recursion returns.
        try {
            AccessibilityNodeInfo nodeInfo = accessibilityService.getRootInActiveWindow();
            ArrayList<Node> nodes = collectNodes(null, nodeInfo);
            nodesToAdd.addAll(nodes);
        } catch (Throwable e) {
            Log.e(TAG, "collectNodes: ", e);
        }
        return nodesToAdd;
    }

    @SuppressWarnings("unused")
    private ArrayList<Node> collectNodes(Node parent, AccessibilityNodeInfo nodeInfo) {

        if (nodeInfo == null)
            return new ArrayList<>();

        ArrayList<Node> nodes = new ArrayList<>();
        Node node = null;

        if (canAddNode(nodeInfo)) {
            node = new Node(parent, nodeInfo);
            // Only clickable nodes keep the live AccessibilityNodeInfo. getAccessibilityNodeInfo
            // returns null for all others.
            if (node.isClickable()) {
                node.setAccessibilityNodeInfo(nodeInfo);
            }
            nodes.add(node);
        }

        // Each child's subtree is built with this node as its parent and appended to its children.
        for (int i = 0; i < nodeInfo.getChildCount(); i++) {
            AccessibilityNodeInfo child = nodeInfo.getChild(i);
            ArrayList<Node> subNodes = collectNodes(node, child);
            node.setChildren(subNodes);
        }

        return nodes;
    }

    @SuppressWarnings("RedundantIfStatement")
    private boolean canAddNode(AccessibilityNodeInfo nodeInfo) {
        return true;
    }

    public String toJson() {
        return toJson(list, true);
    }

    private String toJson(List<Node> list, boolean prettyPrinting) {
        GsonBuilder builder = new GsonBuilder().setExclusionStrategies();

        if (prettyPrinting) {
            builder.setPrettyPrinting();
        }

        // Gson only honours @Expose by itself when excludeFieldsWithoutExposeAnnotation is set.
        // These strategies instead skip just the fields marked serialize = false and keep every
        // field that has no annotation.
        ExclusionStrategy serializationStrategy = new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                final Expose fieldAnnotation = f.getAnnotation(Expose.class);
                return fieldAnnotation != null && !fieldAnnotation.serialize();
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                final Expose classAnnotation = clazz.getAnnotation(Expose.class);
                return classAnnotation != null && !classAnnotation.serialize();
            }
        };
        builder = builder.addSerializationExclusionStrategy(serializationStrategy);

        ExclusionStrategy deserializationStrategy = new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                final Expose fieldAnnotation = f.getAnnotation(Expose.class);
                return fieldAnnotation != null && !fieldAnnotation.deserialize();
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                final Expose classAnnotation = clazz.getAnnotation(Expose.class);
                return classAnnotation != null && !classAnnotation.deserialize();
            }
        };
        builder = builder.addDeserializationExclusionStrategy(deserializationStrategy);

        final Gson gson = builder.create();
        return gson.toJson(list, ArrayList.class);
    }

    /**
     * The first index picks a root from list; each later index descends one level. Example: {0, 2,
     * 1} selects list[0].children[2].children[1]. An empty array, or a bad first index, returns
     * null. An out-of-range later index sets node to null, and every index after that is ignored.
     * An index at a node with no children is skipped and leaves node unchanged.
     */
    public Node getNodeByIndexes(int[] indexes) {
        Node node = null;
        for (int i = 0; i < indexes.length; i++) {
            int index = indexes[i];

            if (i == 0 && index >= 0 && index < list.size() && ((node = list.get(index)) != null)) {
                continue;
            }

            if (node != null && node.hasChildren()) {
                node = node.getChildByIndex(index);
            }
        }

        return node;
    }

    /**
     * Top-level entries must match package, class and text. Below them, getChildByText compares
     * text only. All three arguments must be non-null.
     */
    public Node getNode(String packageName, String className, String text) {
        Node nodeFound = null;

        for (Node n : list) {

            if (packageName.equals(n.getPackageName()) && className.equals(n.getClassName()) && text.equals(n.getText())) {
                nodeFound = n;
                break;
            } else if (n.hasChildren()) {
                nodeFound = n.getChildByText(text);
                if (nodeFound != null)
                    break;
            }
        }

        return nodeFound;
    }
}
