package CyvaRix;

// Events of DelegatingParser; each does nothing unless implemented.
public interface ParseCallback {
	default void onItem(int itemType, boolean[] plusStatus) {
	}

	default void onStrength(int strength) {
	}

	default void onNamedValue(String name, int value, int indexInto, String options, boolean[] plusStatus) {
	}

	default void onNameParts(String[] nameParts, boolean[] plusStatus) {
	}

	default void onExtract(byte[] array, String type, long originalItemLength, int maxExtractLength) {
	}
}
