package pl.torritor.accessibility.node;

import android.view.accessibility.AccessibilityNodeInfo;

/**
 * A copy of one action a node offers.
 */
public class NodeAction {
    private final int id;
    private final String label;

    public NodeAction(AccessibilityNodeInfo.AccessibilityAction action) {
        id = action.getId();
        label = action.getLabel() == null ? null : action.getLabel().toString();
    }
}
