/*
 * Wraps an OrderedEntry with optional left and right neighbours. self() returns the left neighbour
 * and identity() the right one when set, otherwise the entry itself.
 */
package CyvaRix;

class SiblingLink extends OrderedEntry {
    private OrderedEntry left;
    private OrderedEntry right;

    public SiblingLink(SchemaObject entry, RelaxableComparator comparator) {
        super(entry, comparator);
    }

    void setLeft(OrderedEntry left) {
        this.left = left;
    }

    void setRight(OrderedEntry right) {
        this.right = right;
    }

    boolean isLinked() {
        // A link counts as complete only when both sides are set.
        return this.right != null && this.left != null;
    }

    @Override
    public OrderedEntry self() {
        return (this.left == null) ? this : this.left;
    }

    @Override
    public OrderedEntry identity() {
        return (this.right == null) ? this : this.right;
    }
}
