package CyvaRix;

// What a transforming component (TransformSettings) answers about its settings, buffer and log.
public interface TransformCallbacks {
	boolean isReadFromProgressEvent();

	boolean isWriteToProgressEvent();

	boolean isTrimValues();

	void setTrimValues(boolean value);

	boolean isQuoteValues();

	void setQuoteValues(boolean value);

	int getLogLevel();

	void writeTextIfLevel(String text, int level);

	void readChunkAt(int count, int requested, boolean[] nullFlags);

	void appendText(String text);

	String getText();

	void writeRaw(String text);
}
