package CyvaRix;

// An item of a VALUES result: a value, or a row of them (CompositeNode).
public interface ValueNode {
    SqlValue getValue();
}
