package CyvaRix;

// Result columns named and typed after a column of the source.
public final class ColumnMetadataFactory {
    private ColumnMetadataFactory() {
    }

    public static ColumnDescriptor2 create(int ordinal, String catalog, String schema, String name, String alias,
                                           ColumnDescriptor2 base) {
        return new ColumnDescriptor2(ordinal, catalog, schema, null, null, name, alias, base.getDataType(), base.getSubType(),
                base.getColumnSize(), base.getPrecision(), base.getScale(), false, false, false, true, true, false, true,
                null, null, null);
    }
}
