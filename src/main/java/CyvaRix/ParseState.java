package CyvaRix;

public class ParseState implements Cloneable
{
	private int kind;
	private TextBuffer name = new TextBuffer();
	private TextBuffer text = new TextBuffer();
	private TextBuffer extra = new TextBuffer();
	private TextBuffer mode = new TextBuffer();
	private boolean flagged;
	private TextBuffer source = new TextBuffer();
	private TextBuffer target = new TextBuffer();
	private TextBuffer alias = new TextBuffer();
	private int count;
	private TextBuffer comment = new TextBuffer();
	private TextBuffer label = new TextBuffer();
	private TextBuffer owner = new TextBuffer();
	private TextBuffer group = new TextBuffer();
	private TextBuffer unit = new TextBuffer();
	private TextBuffer prefix = new TextBuffer();
	private TextBuffer suffix = new TextBuffer();
	private TextBuffer header = new TextBuffer();
	private TextBuffer footer = new TextBuffer();
	private long timestamp;
	private int index;
	private TextBuffer data = new TextBuffer();

	public ParseState()
	{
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
		return super.clone();
	}
}
