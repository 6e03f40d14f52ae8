/*
 * Keeps a Vector of ListEntry items in step with the "entry" children of a TreeNode. Every add,
 * remove, set and clear changes the tree first and then the vector. Vector index n maps to child
 * findEntryStart() + n, so positions line up only while the entry children sit together in vector
 * order.
 */
package CyvaRix;

import java.util.Vector;

class NodeList extends Vector implements Cloneable {
    TreeNode tree;

    NodeList(final TreeNode tree) {
        this.tree = tree;
    }

    // Index of the first "entry" child, or the child count when there is none.
    private int findEntryStart() {
        int i = 0;
        final int j = this.tree.getChildCount();
        for (; i < j; ++i) {
            if (this.tree.getChild(i).getName().equals("entry")) {
                break;
            }
        }
        return i;
    }

    @Override
    public void add(final int n, final Object o) {
        final int entryStart = this.findEntryStart();
        // With two non-entry children ahead of the entries, add(1, o) inserts the node as child 3.
        // Any element that is not a ListEntry fails the cast before either list changes.
        this.tree.insertChild(((ListEntry)o).getNode(), entryStart + n);
        super.add(n, o);
    }

    @Override
    public boolean add(final Object o) {
        // Appending puts the node after all existing children.
        this.tree.appendChild(((ListEntry)o).getNode());
        return super.add(o);
    }

    @Override
    public void clear() {
        // Removes every child named "entry" from the tree, including ones that were never added
        // through this list.
        while (this.tree.findChild("entry") != null) {
            this.tree.removeChildNamed("entry");
        }
        super.clear();
    }

    @Override
    public boolean remove(final Object o) {
        this.tree.removeChild(((ListEntry)o).getNode());
        return super.remove(o);
    }

    @Override
    public Object remove(final int n) {
        final int entryStart = this.findEntryStart();
        this.tree.removeChildAt(entryStart + n);
        return super.remove(n);
    }

    @Override
    public Object set(final int n, final Object o) {
        // A replacement is a remove followed by an insert at the same index, so the tree and the
        // vector are both updated twice. The old element is returned.
        final Object remove = this.remove(n);
        this.add(n, o);
        return remove;
    }
}
