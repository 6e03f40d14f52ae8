/*
 * Stack of ints kept in an array that starts at 16 slots and doubles whenever a push fills it.
 */
package CyvaRix;

/**
 * A simple stack that operates on integer values.
 */
class IntStack {

	private int[] values;
	private int capacity;
	private int top;

	public IntStack() {
		values = new int[16];
		capacity = 16;
		top = 0;
	}

	public void clear() {
		top = 0;
	}

	public void push(int value) {
		values[top++] = value;
		// Growing right after the store keeps a free slot for the next push; for example, the 16th
		// push grows 16 slots to 32.
		if (top == capacity) {
			capacity *= 2;
			int[] copy = new int[capacity];
			System.arraycopy(values, 0, copy, 0, top);
			values = copy;
		}
	}

	public int pop() {
		return values[--top];
	}

	public int peek() {
		return values[top - 1];
	}

	public int size() {
		return top;
	}

}
