package CyvaRix;

// How a schema comparison matches objects: relaxed, objects of one name are the same whatever their qualifier,
// when qualifiers are ignored.
public class CompareOptions {
    private final boolean ignoreQualifier;

    public CompareOptions(boolean ignoreQualifier) {
        this.ignoreQualifier = ignoreQualifier;
    }

    public boolean areEquivalent(SchemaObject left, SchemaObject right) {
        return ignoreQualifier && SqlValidation.compare(left.getIdentifier().getName(), right.getIdentifier().getName()) == 0;
    }
}
