package CyvaRix;

// Sizes in bits from min to max in steps of step (a step of 0 allows min only)
public class KeySizeRange {
	private final int min;
	private final int max;
	private final int step;

	public KeySizeRange(int min, int max, int step) {
		this.min = min;
		this.max = max;
		this.step = step;
	}

	public int getMin() {
		return min;
	}

	public int getMax() {
		return max;
	}

	public int getStep() {
		return step;
	}
}
