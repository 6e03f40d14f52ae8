package CyvaRix;

// What ForwardingCallback reports a transfer's progress to: the position reached and the count just read.
public interface ProgressTarget {
	void reportProgress(long position, int count);
}
