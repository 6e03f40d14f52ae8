package CyvaRix;

import java.util.ArrayList;
import java.util.List;

// An element of an XML tree: a name and child elements.
class TreeNode {
    private final String name;
    private final List<TreeNode> children = new ArrayList<>();

    public TreeNode(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getChildCount() {
        return children.size();
    }

    public TreeNode getChild(int index) {
        return children.get(index);
    }

    public void insertChild(TreeNode child, int index) {
        children.add(Math.min(index, children.size()), child);
    }

    public void appendChild(TreeNode child) {
        children.add(child);
    }

    // The first child of this name, or null.
    public TreeNode findChild(String name) {
        for (TreeNode c : children) {
            if (c.name.equals(name)) {
                return c;
            }
        }
        return null;
    }

    public void removeChildNamed(String name) {
        children.remove(findChild(name));
    }

    public void removeChild(TreeNode child) {
        children.remove(child);
    }

    public void removeChildAt(int index) {
        children.remove(index);
    }
}
