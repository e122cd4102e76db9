package pl.torritor.accessibility.node;

import android.view.accessibility.AccessibilityWindowInfo;

/**
 * A copy of the window a node lies in.
 */
public class Window {
    private final int id;
    private final int type;
    private final int layer;
    private final boolean active;
    private final boolean focused;

    public Window(AccessibilityWindowInfo windowInfo) {
        id = windowInfo.getId();
        type = windowInfo.getType();
        layer = windowInfo.getLayer();
        active = windowInfo.isActive();
        focused = windowInfo.isFocused();
    }
}
