package pl.torritor.accessibility.node;

import android.os.Build;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unused"})
public class Node {

    // Character 160 is U+00A0, the no-break space. splitText turns it into a plain space so it
    // compares equal to a typed space.
    private static final char NON_BREAKING_SPACE = 160;

    private String text;
    private int windowId;
    private boolean clickable;

    private String contentDescription;
    private String packageName;
    private String className;

    private ArrayList<Node> children = new ArrayList<>();

    // <VALUES_WITHOUT_SERIALIZATION>
    @Expose(serialize = false, deserialize = false)
    private Node parent;

    @Expose(serialize = false, deserialize = false)
    private Window window;

    @Expose(serialize = false, deserialize = false)
    private AccessibilityNodeInfo nodeInfo;

    @Expose(serialize = false, deserialize = false)
    private String viewIdResourceName;

    @Expose(serialize = false, deserialize = false)
    private String toolTipText;

    @Expose(serialize = false, deserialize = false)
    private String paneTitle;

    @Expose(serialize = false, deserialize = false)
    private int inputType;

    @Expose(serialize = false, deserialize = false)
    private String error;

    @Expose(serialize = false, deserialize = false)
    private boolean checkable;

    @Expose(serialize = false, deserialize = false)
    private boolean checked;

    @Expose(serialize = false, deserialize = false)
    private boolean enabled;

    @Expose(serialize = false, deserialize = false)
    private boolean longClickable;

    @Expose(serialize = false, deserialize = false)
    private boolean editable;

    @Expose(serialize = false, deserialize = false)
    private boolean password;

    @Expose(serialize = false, deserialize = false)
    private boolean canShowActions;

    @Expose(serialize = false, deserialize = false)
    private ArrayList<NodeAction> actions = new ArrayList<>();
    // </VALUES_WITHOUT_SERIALIZATION>

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getWindowId() {
        return windowId;
    }

    public void setWindowId(int windowId) {
        this.windowId = windowId;
    }

    public Window getWindow() {
        return window;
    }

    public void setWindow(Window window) {
        this.window = window;
    }

    public int getInputType() {
        return inputType;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public void setContentDescription(String contentDescription) {
        this.contentDescription = contentDescription;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
    public String getViewIdResourceName() {
        return viewIdResourceName;
    }

    public void setViewIdResourceName(String viewIdResourceName) {
        this.viewIdResourceName = viewIdResourceName;
    }

    public String getToolTipText() {
        return toolTipText;
    }

    public void setToolTipText(String toolTipText) {
        this.toolTipText = toolTipText;
    }

    public CharSequence getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setActions(ArrayList<NodeAction> actions) {
        this.actions = actions;
    }

    public ArrayList<NodeAction> getActions() {
        return actions;
    }

    public String getPaneTitle() {
        return paneTitle;
    }

    public void setPaneTitle(String paneTitle) {
        this.paneTitle = paneTitle;
    }

    // Empty CharSequence values are stored as null, not "". Getters therefore return null both for
    // an absent value and for an empty one.
    public Node(Node parent, AccessibilityNodeInfo accessibilityNodeInfo) {
        this.parent = parent;
        this.clickable = accessibilityNodeInfo.isClickable();
        this.checkable = accessibilityNodeInfo.isCheckable();
        this.checked = accessibilityNodeInfo.isChecked();
        this.enabled = accessibilityNodeInfo.isEnabled();
        this.longClickable = accessibilityNodeInfo.isLongClickable();
        this.editable = accessibilityNodeInfo.isEditable();
        this.password = accessibilityNodeInfo.isPassword();
        this.windowId = accessibilityNodeInfo.getWindowId();
        this.inputType = accessibilityNodeInfo.getInputType();

        CharSequence contentDescription = accessibilityNodeInfo.getContentDescription();
        if (!TextUtils.isEmpty(contentDescription)) {
            this.contentDescription = contentDescription.toString();
        }
        CharSequence text = accessibilityNodeInfo.getText();
        if (!TextUtils.isEmpty(text)) {
            this.text = text.toString();
        }
        CharSequence packageName = accessibilityNodeInfo.getPackageName();
        if (!TextUtils.isEmpty(packageName)) {
            this.packageName = packageName.toString();
        }
        // Copied without the empty check, so this may be null or "".
        this.viewIdResourceName = accessibilityNodeInfo.getViewIdResourceName();

        CharSequence toolTipText = null;
        // getTooltipText exists only from API 28. On older devices toolTipText stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            toolTipText = accessibilityNodeInfo.getTooltipText();
        }
        if (!TextUtils.isEmpty(toolTipText)) {
            this.toolTipText = toolTipText.toString();
        }

        CharSequence className = accessibilityNodeInfo.getClassName();
        if (!TextUtils.isEmpty(className)) {
            this.className = className.toString();
        }

        CharSequence error = accessibilityNodeInfo.getError();
        if (!TextUtils.isEmpty(error)) {
            this.error = error.toString();
        }

        CharSequence paneTitle = null;
        // getPaneTitle also needs API 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            paneTitle = accessibilityNodeInfo.getPaneTitle();
        }
        if (!TextUtils.isEmpty(paneTitle)) {
            this.paneTitle = paneTitle.toString();
        }

        // window stays null when the node reports no window.
        AccessibilityWindowInfo windowInfo = accessibilityNodeInfo.getWindow();
        if (windowInfo != null) {
            this.window = new Window(windowInfo);
        }

        // canShowActions is never assigned here, so this reads its default of false.
        if (canShowActions) {
            List<AccessibilityNodeInfo.AccessibilityAction> actionList = accessibilityNodeInfo.getActionList();
            for (AccessibilityNodeInfo.AccessibilityAction action : actionList) {
                NodeAction nodeAction = new NodeAction(action);
                actions.add(nodeAction);
            }
        }
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isLongClickable() {
        return longClickable;
    }

    public void setLongClickable(boolean longClickable) {
        this.longClickable = longClickable;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isPassword() {
        return password;
    }

    public void setPassword(boolean password) {
        this.password = password;
    }

    // Appends to the existing list rather than replacing it. Nodes.collectNodes calls this once
    // per child, each time with a list of at most one node.
    public void setChildren(ArrayList<Node> children) {
        this.children.addAll(children);
    }

    public boolean hasChildren() {
        return !children.isEmpty();
    }

    // Depth-first, pre-order search of descendants only; this node itself is never tested. Returns
    // the first node whose class name and text both match, or null. className and text must be
    // non-null.
    public Node getChild(String className, String text) {
        Node nodeFound = null;

        for (Node n : children) {
            if (className.equals(n.getClassName()) && text.equals(n.getText())) {
                nodeFound = n;
                break;
            } else if (n.hasChildren()) {
                nodeFound = n.getChild(className, text);
                if (nodeFound != null)
                    break;
            }
        }

        return nodeFound;
    }

    // Same traversal as getChild, but matches on text alone.
    public Node getChildByText(String text) {
        Node nodeFound = null;

        for (Node n : children) {

            if (text.equals(n.getText())) {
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

    // Returns null for an out-of-range index instead of throwing.
    Node getChildByIndex(int index) {
        Node nodeFound = null;

        if (!children.isEmpty() && index >= 0 && index < children.size()) {
            nodeFound = children.get(index);
        }

        return nodeFound;
    }

    public AccessibilityNodeInfo getAccessibilityNodeInfo() {
        return nodeInfo;
    }

    public void setAccessibilityNodeInfo(AccessibilityNodeInfo nodeInfo) {
        this.nodeInfo = nodeInfo;
    }

    public boolean isButton() {
        return "android.widget.Button".equals(className);
    }

    public boolean isSwitch() {
        return "android.widget.Switch".equals(className);
    }

    public boolean isTextView() {
        return "android.widget.TextView".equals(className);
    }

    public boolean isLinearLayout() {
        return "android.widget.LinearLayout".equals(className);
    }

    public boolean equalsText(String text) {
        if (!TextUtils.isEmpty(this.text)) {
            return compareText(this.text, text);
        }

        return false;
    }

    private boolean compareText(String txtFromTree, String txtToFind) {
        if (txtFromTree.indexOf(' ') != -1 || txtFromTree.indexOf(NON_BREAKING_SPACE) != -1) {
            String[] textFromTree = splitText(txtFromTree);
            String[] textToFind = splitText(txtToFind);

            return compareTextArray(textFromTree, textToFind);
        } else {
            return txtFromTree.equals(txtToFind);
        }
    }

    private String[] splitText(String text) {
        char[] charArrayTxt = text.toCharArray();
        StringBuilder preparedTXT = new StringBuilder();
        for (char c : charArrayTxt) {
            if (c == NON_BREAKING_SPACE)
                preparedTXT.append(' ');
            else
                preparedTXT.append(c);
        }

        // Runs of spaces produce empty tokens, so "a  b" splits to [a, "", b] and does not match
        // "a b". String.split drops trailing empty tokens.
        return preparedTXT.toString().split(" ");
    }

    // Token counts must be equal and every position must match.
    private boolean compareTextArray(String[] txtFromTree, String[] txtToFind) {
        if (txtFromTree.length != txtToFind.length)
            return false;

        for (int i = 0; i < txtFromTree.length; i++) {
            if (!txtFromTree[i].equals(txtToFind[i])) {
                return false;
            }
        }

        return true;
    }

    // A null or empty stored package name never matches.
    public boolean equalsPackageName(String packageName) {
        if (!TextUtils.isEmpty(this.packageName)) {
            return this.packageName.equals(packageName);
        }

        return false;
    }

    public Node getParent() {
        return parent;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }
}
