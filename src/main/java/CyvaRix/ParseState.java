/*
 * Holds the scalar fields and text buffers of one parsed item, which reset returns to zero, false
 * and empty; only the name and text buffers are read back here, through getName and getValue.
 */
package CyvaRix;

public class ParseState implements Cloneable
{
	private int kind;
	private HexBuffer name = new HexBuffer();
	private HexBuffer text = new HexBuffer();
	private HexBuffer extra = new HexBuffer();
	private HexBuffer mode = new HexBuffer();
	private boolean flagged;
	private HexBuffer source = new HexBuffer();
	private HexBuffer target = new HexBuffer();
	private HexBuffer alias = new HexBuffer();
	private int count;
	private HexBuffer comment = new HexBuffer();
	private HexBuffer label = new HexBuffer();
	private HexBuffer owner = new HexBuffer();
	private HexBuffer group = new HexBuffer();
	private HexBuffer unit = new HexBuffer();
	private HexBuffer prefix = new HexBuffer();
	private HexBuffer suffix = new HexBuffer();
	private HexBuffer header = new HexBuffer();
	private HexBuffer footer = new HexBuffer();
	private long timestamp;
	private int index;
	private HexBuffer data = new HexBuffer();

	public ParseState()
	{
		// Calling reset from the constructor puts a new instance in the same state as a reused
		// one.
		reset();
	}

	public void reset()
	{
		kind = 0;
		flagged = false;
		count = 0;
		timestamp = 0;
		index = 0;

		name.clear();
		text.clear();
		extra.clear();
		mode.clear();
		source.clear();
		target.clear();
		alias.clear();
		comment.clear();
		label.clear();
		owner.clear();
		group.clear();
		unit.clear();
		prefix.clear();
		suffix.clear();
		header.clear();
		footer.clear();
		data.clear();
	}

	public String getName()
	{
		return name.getText();
	}

	public String getValue()
	{
		return text.getText();
	}

	@Override
	public Object clone()
	throws CloneNotSupportedException
	{
		// Object.clone copies fields shallowly, so a clone shares every HexBuffer with its source
		// and a reset on either clears both.
		return super.clone();
	}
}
