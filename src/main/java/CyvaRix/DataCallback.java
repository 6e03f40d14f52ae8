package CyvaRix;

// Receives the data of a transfer as it arrives, with its names, columns, flags and count.
public interface DataCallback {
	void onData(byte[] data, String text, long position, int count);

	void onNames(String[] names, boolean[] flags);

	void onColumn(String name, int index, int size, String type, boolean[] flags);

	void onFlags(int code, boolean[] flags);

	void onCount(int count);
}
