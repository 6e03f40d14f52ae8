package CyvaRix;

// Where a schema object goes when it was read at another position.
public class PositionResolver {
    public static SchemaObject resolve(SchemaObject object, int position, CompareOptions options) {
        SchemaObject placed = object.copy();
        placed.setPosition(position);
        return placed;
    }
}
