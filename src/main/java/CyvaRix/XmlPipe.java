package CyvaRix;

import java.io.InputStream;
import java.util.Vector;

class XmlPipe extends XmlNode implements PipeListener {
	protected Vector processors;
	protected HexBuffer buffer;


	/**
	 * Create a new pipe processor.
	 */
	XmlPipe() {
		super();
		this.processors = new Vector();
		this.buffer = new HexBuffer();
		// initialize() runs only after processors and buffer exist.
		initialize();
	}


	/**
	 * Get the number of processors.
	 *
	 * @return Return the number of pipe processors.
	 */
	public int count() {
		return processors.size();
	}


	/**
	 * Create a new XML processor and add to the end of the list.
	 *
	 * @param methodType - The name for the processor.
	 * @param mode - The mode for the processor.
	 */
	public void addProcessor(String methodType, int mode) {
		XmlProcessor last;

		// The processor is appended first, so its index, size-1, equals its list position.
		// onInputChanged relies on this to route output.
		processors.add(new XmlProcessor(null, new Object()));

		last = (XmlProcessor)processors.get(processors.size() - 1);
		last.setPipe(this);
		last.setOwner(getOwner());
		last.setIndex(processors.size() - 1);
		last.setResolved(false);
		last.setMode(mode);
		last.setName(methodType);

		// A processor is bound only when the pipe itself has an owner.
		if (last.getOwner() != null) {
			last.setBound(true);
		}
	}


	/**
	 * Create a new XML transform and add to the end of the list.
	 * @param methodType - The method type.
	 * @param alg - The algorithm URI.
	 * @param exclusive - A value indicating if the canonicalization is exclusive.
	 * @param comments - A value indicating if comments are included.
	 * @param prefix - A comma-separated list of prefixes.
	 */
	public void addTransform(String methodType, String alg, boolean exclusive, boolean comments, String prefix) {
		addTransform(methodType, alg, exclusive, comments, prefix, false);
	}


	/**
	 * Create a new XML transform and add to the end of the list.
	 * @param methodType - The method type.
	 * @param alg - The algorithm URI.
	 * @param exclusive - A value indicating if the canonicalization is exclusive.
	 * @param comments - A value indicating if comments are included.
	 * @param prefix - A comma-separated list of prefixes.
	 * @param skipDefaults - A value indicating if defaults are skipped.
	 */
	public void addTransform(String methodType, String alg, boolean exclusive, boolean comments, String prefix, boolean skipDefaults) {
		XmlTransform last;

		processors.add(new XmlTransform(this, new Object()));

		last = (XmlTransform)processors.get(processors.size() - 1);
		last.setPipe(this);
		last.setOwner(getOwner());
		last.setIndex(processors.size() - 1);
		last.setResolved(false);
		last.setAlgorithm(alg);
		// An unknown method type throws ServiceException 602 from transformCode.
		last.setAlgorithmCode(transformCode(methodType));
		last.setExclusive(exclusive);
		last.setComments(comments);
		last.setPrefix(prefix);
		last.setSkipDefaults(skipDefaults);

		if (last.getOwner() != null) {
			last.setBound(true);
		}
	}


	/**
	 * Clear the entire pipe.
	 */
	@Override
	public void clear() {
		// Clears both the processor chain and the collected output.
		processors.clear();
		buffer.clear();
	}


	/**
	 * Set the input text for the pipe.
	 *
	 * @param value - The input text.
	 * @param process - A value indicating if the processors should build output.
	 */
	public void setInputText(String value, boolean process) {
		// Only the first processor receives input; an empty pipe ignores it. Unlike
		// setInputString, this does not clear the buffer.
		if (processors.size() > 0) {
			((XmlProcessor)processors.get(0)).setSource(value, process);
		}

		if (process) {
			dumpState();
		}
	}


	/**
	 * Set the input string for the pipe.
	 *
	 * @param value - The input string.
	 */
	public void setInputString(String value) {
		XmlProcessor p;

		// The buffer is cleared first, so getOutput returns only this run's result.
		buffer.clear();
		if (processors.size() > 0) {
			p = (XmlProcessor)processors.get(0);
			p.setSource(value);
			p.run();
		}

		dumpState();
	}


	/**
	 * Set the input stream for the pipe.
	 *
	 * @param value - The input stream.
	 */
	public void setInputStream(InputStream value) {
		XmlProcessor p;

		buffer.clear();
		if (processors.size() > 0) {
			p = (XmlProcessor)processors.get(0);
			p.setSource(value);
			p.run();
		}

		dumpState();
	}


	/**
	 * Get the output from the last processor.
	 *
	 * @return Return the result text.
	 */
	public String getOutput() {
		return buffer.getText();
	}


	/** @see PipeListener#onInputChanged(int, String) */
	@Override
	public void onInputChanged(int index, String output) {
		// Output from processor i feeds processor i+1. Only the last processor's output is
		// appended to the buffer. With three processors: 0→1, 1→2, 2→buffer.
		if (index < (count() - 1)) {
			((XmlProcessor)processors.get(index + 1)).setSource(output, false);
		} else {
			this.buffer.append(output);
		}
	}


	/** @see PipeListener#onInputCleared(int) */
	@Override
	public void onInputCleared(int index) {
		// Clearing passes an empty input to the next processor. Clearing the last one leaves the
		// buffer unchanged.
		if (index < (count() - 1)) {
			((XmlProcessor)processors.get(index + 1)).setSource("", true);
		}
	}


	private int transformCode(String methodType) {
		int type;
		HexBuffer buf;

		type = -1;
		buf = new HexBuffer();
		buf.set(methodType);

		// Codes: C14N 0, C14N_COMMENTS 1, EXC_C14N 2, EXC_C14N_COMMENTS 3, C14N11 4,
		// C14N11_COMMENTS 5. Names must match exactly.
		if (buf.equalsText("EXC_C14N")) {
			type = 2;
		} else if (buf.equalsText("EXC_C14N_COMMENTS")) {
			type = 3;
		} else if (buf.equalsText("C14N")) {
			type = 0;
		} else if (buf.equalsText("C14N_COMMENTS")) {
			type = 1;
		} else if (buf.equalsText("C14N11")) {
			type = 4;
		} else if (buf.equalsText("C14N11_COMMENTS")) {
			type = 5;
		} else {
			buf = new HexBuffer();
			buf.set("The transform method '{0}' is not supported.");
			buf.replaceAll("{0}", methodType);
			throw new ServiceException(602, buf.getText());
		}

		return type;
	}


	protected void dumpState() {
		XmlProcessor p;

		// Only dump when an owner is attached.
		if (getOwner() == null) {
			return;
		}

		writeLine(formatMessage("The pipe contains {0} XML processors.", processors.size()));
		for (int i=0; i<processors.size(); i++) {
			p = (XmlProcessor)processors.get(i);
			writeLine(formatMessage("Input for processor {0}:", i));
			writeLine(p.describe());
			// Each processor's mode is reset after it is described, so a dump changes processor
			// state.
			p.setMode("");
		}

		writeLine("Output for the last processor:");
		writeLine(buffer.getText());
	}
}
