package CyvaRix;

// Events of CallbackAdapter; each does nothing unless implemented.
public interface ServiceCallback {
	default void handleValues(String className, String fileType, String schemaName, String[] classMembers) {
	}

	default void handleName(String className) {
	}

	default void handleFlags(String fieldName, int patternId, boolean[] flags) {
	}

	default void handleSelectedField(String fieldName, String javaType, String selector, boolean indexed, int[] positions, String[] values) {
	}

	default void handleField(String fieldName, String javaType, boolean indexed, int[] positions, String[] values) {
	}

	default void handleSelectedTable(String fieldName, String javaType, String selector, boolean indexed, String[] columns, String[] types, int[] positions, String[] values) {
	}

	default void handleOtherField(String fieldName, String javaType, boolean indexed, int[] positions, String[] values) {
	}

	default void handleOtherName(String fieldName) {
	}

	default void handleRange(String className, String fileType, int textOffset, int length, String maxValue) {
	}

	default void handleOffset(String text, int textOffset, String minValue) {
	}

	default void handleExtraField(String fieldType, String javaType, boolean indexed, int[] positions, String[] values) {
	}

	default void handleSizedTable(String fieldName, String javaType, long prefetchRows, boolean indexed, String[] columns, int[] positions, String[] values) {
	}

	default void handleOtherTable(String fieldName, String javaType, boolean indexed, String[] columns, int[] positions, String[] values) {
	}

	default void handleTable(String fieldName, String javaType, boolean indexed, String[] columns, int[] positions, String[] values) {
	}

	default void handleOtherSelectedField(String fieldName, String javaType, String selector, boolean indexed, int[] positions, String[] values) {
	}

	default void handleSizedTableOptions(String fieldType, String javaType, long fieldSize, boolean indexed, boolean positionRelative, boolean sequential, String[] columns, int[] positions, String[] values) {
	}

	default void handleKey(String fieldName, int patternId, String statementClass, String generatedKeyName) {
	}

	default void handleStatement(String fieldName, int patternId, String statementClass) {
	}

	default void handleBinary(String name, byte[] data, String type, String encoding, String format, boolean[] flags) {
	}

	default void handleColumns(String name, String type, String schema, int[] positions, String[] columns, String[] types, String[] values) {
	}

	default void handlePair(String name, String value) {
	}

	default void handleCount(String name, String value, int count) {
	}

	default void handleBlock(String name, String type, int count, long size, byte[] data) {
	}

	default void handleStructure(String name, String type, int count, String owner, String format, String[] columns, String[] types, boolean[] flags) {
	}
}
