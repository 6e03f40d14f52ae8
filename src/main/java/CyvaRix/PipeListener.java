package CyvaRix;

// Where an XML processor hands its output, by its index in the pipe: the text, then the end of it.
public interface PipeListener {
	void onInputChanged(int index, String output);

	void onInputCleared(int index);
}
