package CyvaRix;

import java.util.Vector;

/**
 * A node of a record layout tree, holding its fields and child nodes.
 */
public class LayoutNode {

	/**
	 * The node's child nodes.
	 */
	private Vector m_children = new Vector();

	/**
	 * The node's SegmentField elements.
	 */
	private Vector m_fields = new Vector();

	/**
	 * The name of the layout node.
	 */
	private HexBuffer m_name = new HexBuffer();

	/**
	 * The caption of the node.
	 */
	private HexBuffer m_caption = new HexBuffer();

	/**
	 * The pattern of the node.
	 */
	private HexBuffer m_pattern = new HexBuffer();

	/**
	 * The default value of the node.
	 */
	private HexBuffer m_default_value = new HexBuffer();

	/**
	 * The mask of the node.
	 */
	private HexBuffer m_mask = new HexBuffer();

	/**
	 * The default label of the node.
	 */
	private HexBuffer m_label = new HexBuffer();

	/**
	 * The text the node was read from.
	 */
	private HexBuffer m_source = new HexBuffer();

	/**
	 * The width of the layout node.
	 */
	private int m_width;

	/**
	 * The node's indent.
	 */
	private int m_indent;

	/**
	 * The starting row of the layout node.
	 */
	private int m_start_row;

	/**
	 * The starting column of the layout node.
	 */
	private int m_start_column;

	/**
	 * The number of columns spanned by this node.
	 */
	private int m_span_count;

	/**
	 * The parent of this layout node.
	 */
	private LayoutNode m_parent;

	/**
	 * Whether widths are measured with wide characters counting as two.
	 */
	private boolean m_trim_flag;

	/**
	 * Whether extracted field values are right aligned.
	 */
	private boolean m_right_align_flag;

	/**
	 * The default constructor.
	 */
	public LayoutNode() {
		reset();
	}

	/**
	 * 
	 * The reset method.
	 */
	public void reset() {
		m_start_row = 0;
		m_start_column = 0;
		m_span_count = 0;
		m_trim_flag = false;
		m_right_align_flag = false;
		m_indent = 0;
		m_width = 0;
		m_parent = null;
		m_children.clear();
		m_fields.clear();
		m_name.clear();
		m_pattern.clear();
		m_default_value.clear();
		m_mask.clear();
		m_label.clear();
		m_caption.clear();
		m_source.clear();
	}

	/**
	 * Returns the starting row position.
	 * 
	 * @return The starting row position.
	 */
	public int getStartRow() {
		return (m_start_row);
	}

	/**
	 * Sets the starting row position.
	 * 
	 * @param pos
	 *            The starting row position.
	 * @return Always zero.
	 */
	public int setStartRow(int pos) {
		m_start_row = pos;
		return (0);
	}

	/**
	 * Returns the starting column position.
	 * 
	 * @return The starting column position.
	 */
	public int getStartColumn() {
		return (m_start_column);
	}

	/**
	 * Sets the starting column position.
	 * 
	 * @param pos
	 *            The starting column position.
	 * @return Always zero.
	 */
	public int setStartColumn(int pos) {
		m_start_column = pos;
		return (0);
	}

	/**
	 * Returns the number of columns spanned by this node.
	 * 
	 * @return The number of columns spanned by this node.
	 */
	public int getSpanCount() {
		return (m_span_count);
	}

	/**
	 * Set the number of columns spanned by this node.
	 * 
	 * @param cols
	 *            The number of columns spanned by this node.
	 * @return Always zero.
	 */
	public int setSpanCount(int cols) {
		m_span_count = cols;
		return (0);
	}

	/**
	 * Returns the name of the layout node.
	 * 
	 * @return The name of the layout node.
	 */
	public String getName() {
		return (m_name.getValue());
	}

	/**
	 * Sets the name of the layout node.
	 * 
	 * @param sval
	 *            The name of the layout node.
	 * @return The return code of the function.
	 */
	public int setName(String sval) {
		return (m_name.setValue(sval));
	}

	/**
	 * Returns the caption of the node.
	 * 
	 * @return The caption of the node.
	 */
	public String getCaption() {
		return (m_caption.getValue());
	}

	/**
	 * Sets the caption of the node.
	 * 
	 * @param sval
	 *            The caption of the node.
	 * @return The return code of the function.
	 */
	public int setCaption(String sval) {
		return (m_caption.setValue(sval));
	}

	/**
	 * Returns the pattern of the layout node.
	 * 
	 * @return The pattern of the layout node.
	 */
	public String getPattern() {
		return (m_pattern.getValue());
	}

	/**
	 * Sets the pattern of the node.
	 * 
	 * @param sval
	 *            The pattern of the node.
	 * @return The return code of the function.
	 */
	public int setPattern(String sval) {
		return (m_pattern.setValue(sval));
	}

	/**
	 * Returns the parent node of this one.
	 * 
	 * @return The parent node of this one.
	 */
	public LayoutNode getParent() {
		return (m_parent);
	}

	/**
	 * Sets the parent node for the layout node.
	 * 
	 * @param node
	 *            The parent node for the layout node.
	 * @return Always zero.
	 */
	public int setParent(LayoutNode node) {
		m_parent = node;
		return (0);
	}

	/**
	 * Returns the mask of the node.
	 * 
	 * @return The mask of the node.
	 */
	public String getMask() {
		return (m_mask.getValue());
	}

	/**
	 * Sets the mask of the node.
	 * 
	 * @param value
	 *            The mask.
	 * @return Status of the operation.
	 */
	public int setMask(String value) {
		return (m_mask.setValue(value));
	}

	/**
	 * Returns the node's indent.
	 * 
	 * @return The node's indent.
	 */
	public int getIndent() {
		return (m_indent);
	}

	/**
	 * Sets the node's indent.
	 * 
	 * @param ival
	 *            The node's indent.
	 * @return Always zero.
	 */
	public int setIndent(int ival) {
		m_indent = ival;
		return (0);
	}

	/**
	 * Returns the node's default value.
	 * 
	 * @return The node's default value.
	 */
	public String getDefaultValue() {
		return (m_default_value.getValue());
	}

	/**
	 * Sets the node's default value.
	 * 
	 * @param sval
	 *            The node's default value.
	 * @return The return code of the function.
	 */
	public int setDefaultValue(String sval) {
		return (m_default_value.setValue(sval));
	}

	/**
	 * Returns the default label of the node.
	 * 
	 * @return The default label of the node.
	 */
	public String getLabel() {
		return (m_label.getValue());
	}

	/**
	 * Sets the default label of the node.
	 * 
	 * @param sval
	 *            The default label of the node.
	 * @return The return code of the function.
	 */
	public int setLabel(String sval) {
		return (m_label.setValue(sval));
	}

	/**
	 * Returns the text the node was read from.
	 * 
	 * @return The source text.
	 */
	public String getContents() {
		return (m_source.getValue());
	}

	/**
	 * Sets the text the node was read from.
	 * 
	 * @param sval
	 *            The source text.
	 * @return The return code of the function.
	 */
	public int setSource(String sval) {
		return (m_source.setValue(sval));
	}

	/**
	 * Returns the width of the layout node.
	 * 
	 * @return The width of the layout node.
	 */
	public int getWidth() {
		return (m_width);
	}

	/**
	 * Sets the width of the layout node.
	 * 
	 * @param ival
	 *            The width of the layout node.
	 * @return Always zero.
	 */
	public int setWidth(int ival) {
		m_width = ival;
		return (0);
	}

	/**
	 * Sets whether widths are measured with wide characters
	 * counting as two columns.
	 * 
	 * @param flag
	 *            The new flag value.
	 * @return Always zero.
	 */
	protected int setTrimOnOverflow(boolean flag) {
		m_trim_flag = flag;
		return (0);
	}

	/**
	 * Sets whether extracted field values are right aligned.
	 * 
	 * @param flag
	 *            The new flag value.
	 * @return Always zero.
	 */
	protected int setRightAlign(boolean flag) {
		m_right_align_flag = flag;
		return (0);
	}

	/**
	 * Returns the fields associated with the layout row.
	 * 
	 * @return The fields associated with the layout row.
	 */
	public Vector getFields() {
		return (m_fields);
	}

	/**
	 * This method appends the formatted field values to a row.
	 * 
	 * @param buf
	 *            The row buffer the field values are appended to.
	 */
	public void formatRecord(HexBuffer buf) {
		// Each field value is fitted to its width. The row is then padded or cut to the field's
		// start column before the value is appended. A start left of the current row end drops
		// earlier output. Example: row "ABCDEFG", start 5, width 3, value "xy" gives "ABCDExy ".
		for (int i = 0; i < m_fields.size(); i++) {
			// Pad or trim the value to the field width.
			SegmentField af = (SegmentField) m_fields.get(i);
			HexBuffer sbuf = new HexBuffer();

			int outwidth = af.getStart();
			int width = af.getWidth();

			sbuf.append(af.getValue());

			// NUMC values are read as an int and written again with leading zeros, e.g. 42 at
			// width 5 becomes "00042".
			if (af.getPattern().equals("NUMC") && width > 0) {
				// Pad with leading zeros.
				padNumber(sbuf.intValue(), width, sbuf);
			}

			if (width > 0) {
				// In trim mode width becomes the number of characters that fill width columns,
				// with wide characters counting as two.
				if (m_trim_flag) {
					width = measureColumnChars(sbuf, 0, width);
				}

				if (sbuf.length() > width) {
					sbuf.truncate(width);
				} else {
					int pad_width = width - sbuf.length();

					while (pad_width-- > 0) {
						sbuf.append(' ');
					}
				}
			}

			// A start of zero or less appends the value right after the previous output.
			if (outwidth > 0) {
				if (m_trim_flag) {
					outwidth = measureColumnChars(buf, 0, outwidth);
				}

				if (buf.length() > outwidth) {
					buf.truncate(outwidth);
				} else {
					int pad_width = outwidth - buf.length();

					while (pad_width-- > 0) {
						buf.append(' ');
					}
				}
			}

			buf.append(sbuf.getValue());
		}
	}

	/**
	 * Returns how many characters from offset fill len columns,
	 * wide characters counting as two.
	 */
	private int measureColumnChars(HexBuffer uhb, int offset, int len) {
		// Characters with a code above 256 count as two columns. A wide character that would pass
		// len is left out. Example: len 4 over "a", wide, "b" gives 3; len 3 over "a", "b", wide
		// gives 2.
		int ui = 0;
		int used = 0;

		for (ui = offset; ui < offset + len; ui++) {
			if (uhb.charAt(ui) > 256) {
				used += 2; // Wide character
			} else {
				used++;
			}

			if (used >= len) {
				return (used == len ? ui - offset + 1 : ui - offset);
			}
		}

		// Reached only when len is zero or negative, since each character adds at least one
		// column.
		return (len);
	}

	/**
	 * This method extracts the field values of this node from a row.
	 * 
	 * @param buf
	 *            The row of data.
	 */
	public void alignRecord(HexBuffer buf) {
		HexBuffer temp = new HexBuffer();

		// The caller's row is copied and never changed.
		temp.assign(buf);

		// Short rows are padded to the node width, so field crops inside that width stay within
		// the text.
		if (temp.length() < m_width) {
			// underflow
			int pad_width = m_width - temp.length();

			while (pad_width-- > 0) {
				temp.append(' ');
			}
		}

		for (int i = 0; i < m_fields.size(); i++) {
			SegmentField af = (SegmentField) m_fields.get(i);

			int w1 = af.getStart();
			int w2 = af.getWidth();

			HexBuffer sbuf = new HexBuffer();

			// In trim mode start and width are converted from columns to characters. The width is
			// measured from the converted start.
			if (m_trim_flag) {
				int mask_width = w1;
				int size = w2;

				w1 = measureColumnChars(temp, 0, mask_width);
				w2 = measureColumnChars(temp, w1, size);
			}

			sbuf.setValue(temp.getValue());
			sbuf.crop(w1, w1 + w2);

			// Right-aligned values are trimmed only on the left.
			if (m_right_align_flag) {
				sbuf.trimLeft();
			} else {
				sbuf.trim();
			}

			// An all-blank slice leaves the field's previous value in place.
			if (sbuf.length() > 0) {
				af.setValue(sbuf.getValue());
			}
		}
	}

	/**
	 * This method adds a copy of a child to this node.
	 * 
	 * @param node
	 *            The child to add.
	 */
	public void addChild(LayoutNode node) {
		// The passed node gets this node as parent. The tree keeps a deep copy, so later changes
		// to node do not reach the tree.
		node.setParent(this);

		LayoutNode newChild = new LayoutNode();

		node.copyTo(newChild);

		m_children.add(newChild);
	}

	/**
	 * This method makes a copy of this node and all children.
	 * 
	 * @param newNode
	 *            The copy of the node.
	 */
	public void copyTo(LayoutNode newNode) {
		// reset first, so any fields and children the target already had are dropped.
		newNode.reset();
		newNode.setName(this.getName());
		newNode.setCaption(this.getCaption());
		newNode.setPattern(this.getPattern());
		newNode.setMask(this.getMask());
		newNode.setDefaultValue(this.getDefaultValue());
		newNode.setWidth(this.getWidth());
		newNode.setIndent(this.getIndent());
		newNode.setStartRow(this.getStartRow());
		newNode.setStartColumn(this.getStartColumn());
		newNode.setSpanCount(this.getSpanCount());
		// Children copied below replace this parent with the new node.
		newNode.setParent(this.getParent());
		newNode.setLabel(this.getLabel());
		newNode.setSource(this.getContents());
		newNode.setTrimOnOverflow(this.m_trim_flag);
		newNode.setRightAlign(this.m_right_align_flag);

		for (int i = 0; i < m_fields.size(); i++) {
			SegmentField newField;
			SegmentField oldField = (SegmentField) m_fields.get(i);

			newField = new SegmentField(oldField.getName(), oldField.getCaption(),
					oldField.getWidth(), oldField.getStart(), oldField.getPattern(),
					oldField.getValue());

			newNode.m_fields.add(newField);
		}

		// Copies recurse, so the whole subtree is duplicated.
		for (int i = 0; i < m_children.size(); i++) {
			LayoutNode oldChild;
			LayoutNode newChild = new LayoutNode();

			oldChild = (LayoutNode) m_children.get(i);
			oldChild.copyTo(newChild);
			newChild.setParent(newNode);
			newNode.m_children.add(newChild);
		}
	}

	/**
	 * This method returns the number of child nodes.
	 * 
	 * @return The number of child nodes.
	 */
	public int getChildCount() {
		return (m_children.size());
	}

	/**
	 * This method returns the indexed child node.
	 * 
	 * @param index
	 *            The node index.
	 * @return The indexed child node.
	 */
	public LayoutNode getChild(int index) {
		return ((LayoutNode) m_children.get(index));
	}

	/**
	 * This method clears the child collection.
	 */
	public void clearChildren() {
		m_children.clear();
	}

	/**
	 * 
	 * This method adds a field to the fields collection.
	 * 
	 * @param name
	 *            The name of the field.
	 * @param caption
	 *            The caption of the field.
	 * @param pattern
	 *            The pattern of the field.
	 * @param start
	 *            The start position of the field.
	 * @param width
	 *            The length of the field.
	 */
	public void addField(String name, String caption, String pattern,
			int start, int width) {
		SegmentField xafield = new SegmentField();

		xafield.setName(name);
		xafield.setCaption(caption);
		xafield.setPattern(pattern);
		xafield.setStart(start);
		xafield.setWidth(width);

		m_fields.add(xafield);
	}

	/**
	 * This method adds a field that the layout does not define, with its
	 * value.
	 * 
	 * @param name
	 *            The name of the field.
	 * @param value
	 *            The value of the field.
	 */
	public void addField(String name, String value) {
		SegmentField field = new SegmentField();

		field.setName(name);
		field.setValue(value);

		m_fields.add(field);
	}

	/**
	 * This method returns the named field, if any.
	 * 
	 * @param name
	 *            This is the name of the field to find.
	 * @return The named field, or null.
	 */
	public SegmentField findField(String name) {
		SegmentField field = null;
		HexBuffer hbuf = new HexBuffer();
		Vector fields = getFields();

		for (int aidx = 0; aidx < fields.size(); aidx++) {
			field = (SegmentField) fields.get(aidx);
			hbuf.setValue(field.getName());

			// The first field with a matching name wins. Unlike matchesField, this uses
			// equalsText.
			if (hbuf.equalsText(name)) {
				return (field);
			}
		}

		return (null);
	}

	/**
	 * This method sets the value of a field.
	 * 
	 * @param name
	 *            The name of the field to reference.
	 * @param value
	 *            The new value for the field.
	 */
	public void setFieldValue(String name, String value) {
		SegmentField field = findField(name);

		// An unknown name throws error 851. Only addField creates fields.
		if (field == null) {
			throw new ServiceException(851,
					"Invalid field name: " + name + ".");
		}

		field.setValue(value);
	}

	/**
	 * This method searches the tree for the node named by the next token of
	 * the selector and returns that node or null if it was not found. The
	 * selector forms [n], [@field='value'], [@field], [last()] and [last()-n]
	 * are supported.
	 * 
	 * @param selector  The selector to use to find the node.
	 * @param match     If true, this node must match the segment and is
	 *                  returned for it.
	 * @return The matching LayoutNode or null.
	 */
	public LayoutNode selectNode(TokenEnumerator selector, boolean match) {
		LayoutNode test = null;
		HexBuffer name = new HexBuffer();

		name.setValue(selector.nextToken());

		// "." stays on this node. ".." at the root gives null, which stops the search.
		if (name.equalsText(".")) {
			test = this;
		} else if (name.equalsText("..")) {
			test = this.getParent();
		} else {
			HexBuffer element;
			int bpos;
			int epos;
			int count;
			int ci;

			bpos = 0;
			epos = 0;
			count = 0;
			element = new HexBuffer();

			// Split "name[selector]" into the element name and the selector.
			if ((bpos = name.indexOf("[")) > -1) {
				epos = name.indexOf("]", bpos);
				element.assign(name);
				element.crop(bpos + 1, epos);
				element.trim();

				name.crop(0, bpos);
				name.trim();
			}

			// Perform the name match.
			if (name.length() > 0 && match && !matchesName(name)) {
				return (null);
			}

			// With no children the bracket selector is not checked at all.
			if (element.length() > 0 && firstChild() != null) {
				if (isNumeric(element)) {
					// ELEMENT
					// root.element[1]
					// the index is the n-th child with that name

					// Index must be >=1 and <= the number of children.
					count = element.intValue();

					// The index is 1-based and bounded by the total child count, not by the count
					// of matching names. Example: "item[3]" with five children, two named item,
					// ends with count 1 and returns null.
					if (count < 1 || count > getChildCount()) {
						return (null);
					}

					if (!match) {
						for (ci = 0; ci < getChildCount(); ci++) {
							test = getChild(ci);

							if (test.matchesName(name)) {
								count--;
							}

							if (count == 0) {
								break;
							}
						}

						// ERROR: Child not found
						if (count != 0) {
							test = null;
						}
					} else if (count != 1) {
						return (null);
					}
				} else if (element.startsWith("@")) {
					// ATTRIBUTE
					// [@field='value']

					HexBuffer fieldName = new HexBuffer();
					HexBuffer fieldValue = new HexBuffer();
					int start, end;

					// Case: [@field='value']
					if ((start = element.indexOf("=", 1)) > 1) {
						// Find field value sans quotes.
						fieldName.assign(element);
						fieldName.crop(1, start);
						fieldName.trim();

						start++;
						end = element.length() - 1;

						char quote = element.charAt(end);

						// Quotes are stripped only when the last character is a quote, and only
						// runs of that same character. Example: "@id='42'" gives name "id" and
						// value "42".
						if (quote == '\"' || quote == '\'') {
							while (start < end && element.charAt(start) == quote) {
								start++;
							}
						}

						char endQuote = element.charAt(end);

						if (endQuote == '\"' || endQuote == '\'') {
							while (end >= start && element.charAt(end) == endQuote) {
								end--;
							}
						}

						fieldValue.assign(element);
						fieldValue.crop(start, end + 1);
						fieldValue.trim();
					}
					// Case: [@field]
					else {
						fieldName.assign(element);
						fieldName.removeFirst(1);
						fieldName.trim();
						// A null value makes matchesField accept any field with that name.
						fieldValue = null;
					}

					if (!match) {
						test = firstChild();

						if (test != null) {
							for (ci = 0; ci < getChildCount(); ci++) {
								test = getChild(ci);

								if (test.matchesName(name)
										&& test.matchesField(
												fieldName, fieldValue)) {
									// No error: First child match
									break;
								}
							}

							// ERROR: No child matched
							if (!(test.matchesName(name) && test
									.matchesField(fieldName, fieldValue))) {
								test = null;
							}
						}
					} else if (!matchesField(fieldName, fieldValue)) {
						return (null);
					}
				} else if (element.startsWith("last()")) {
					// LAST
					// last()
					// last()-n
					count = 0;
					// last()-n counts back among children with a matching name, and last()-0
					// equals last(). Example: children a, b, a, a with last()-1 selects index 2. A
					// non-numeric n gives null.
					if ((bpos = element.indexOf("-")) > -1) {
						element.removeFirst(bpos + 1);
						element.trim();

						if (isNumeric(element)) {
							count = element.intValue();
						} else {
							return (null);
						}
					}

					test = lastChild();

					if (test != null) {
						for (ci = getChildCount() - 1; ci >= 0; ci--) {
							test = getChild(ci);

							if (test.matchesName(name)) {
								if (count == 0) {
									break;
								}

								count--;
							}
						}

						// ERROR: Reached the end with no matches
						if (ci < 0) {
							test = null;
						}
					}
				} else {
					// Any other selector form gives null.
					return (null);
				}
			} else {
				if (!match) {
					// ELEMENT
					// root.element
					// The first child with a matching name is used.
					test = firstChild();

					if (test != null) {
						for (int index = 0; index < getChildCount(); index++) {
							test = this.getChild(index);

							if (test.matchesName(name)) {
								// No error: First child match
								break;
							}
						}

						// ERROR: No child matched
						if (!test.matchesName(name)) {
							test = null;
						}
					}
				}
			}
		}

		// When matching, this node stands for the segment.
		if (match) {
			test = this;
		}

		// Recurse or return the node found.
		return (selector.hasMoreTokens() && test != null) ? test
				.selectNode(selector, false) : test;
	}

	/**
	 * Tests the element name against this node's name; an empty
	 * name or "*" matches any node.
	 */
	private boolean matchesName(HexBuffer element) {
		if (element == null || element.length() == 0)
			return true;

		if (element.equalsText("*"))
			return true;

		// Names compare without regard to case.
		return (element.equalsIgnoreCase(getName()));
	}

	/**
	 * @return The first child, or null if there are none.
	 */
	private LayoutNode firstChild() {
		if (getChildCount() == 0)
			return null;

		return (getChild(0));
	}

	/**
	 * @return The last child, or null if there are none.
	 */
	private LayoutNode lastChild() {
		if (getChildCount() == 0)
			return null;

		return (getChild(getChildCount() - 1));
	}

	/**
	 * @param fieldName
	 * @param fieldValue
	 * @return true if a field has the given name and value.
	 */
	private boolean matchesField(HexBuffer fieldName, HexBuffer fieldValue) {
		SegmentField axafield;

		for (int index = 0; index < m_fields.size(); index++) {
			axafield = (SegmentField) m_fields.get(index);

			if (fieldName.equalsIgnoreCase(axafield.getName())) {
				if (fieldValue == null || fieldValue.equalsText(axafield.getValue())) {
					return (true);
				}
			}
		}

		return (false);
	}

	/**
	 * A utility method used to categorize the selector.
	 * 
	 * @param element
	 *            A reference to a buffer containing the selector value.
	 * @return true if the value is numeric.
	 */
	public static boolean isNumeric(HexBuffer element) {
		// Only ASCII digits count, so signs and spaces make the value non-numeric. An empty value
		// is not numeric.
		if (element.length() == 0)
			return (false);

		for (int index = 0; index < element.length(); index++) {
			char tpchar = element.charAt(index);

			if ((tpchar < '0') || (tpchar > '9')) {
				return (false);
			}
		}

		return (true);
	}

	/**
	 * Writes a number padded with leading zeros to the target width,
	 * or cut to that width.
	 * 
	 * @param num
	 *            The numerical value to render with padding.
	 * @param width
	 *            The target width for the formatted result.
	 * @param value
	 *            The buffer receiving the result.
	 */
	public static void padNumber(int num, int width, HexBuffer value) {
		value.clear();
		value.append(num);

		// Example: 42 at width 5 gives "00042". A width equal to or below the digit count cuts the
		// text to width.
		if (width > value.length()) {
			int n = width - value.length();
			HexBuffer sb = new HexBuffer();

			for (int ui = 0; ui < n; ui++) {
				sb.append("0");
			}

			sb.append(value.getValue());
			value.assign(sb);
		} else {
			value.truncate(width);
		}
	}

	/**
	 * Turns an XML element name into the SAP name: the XML form of a
	 * namespace, "_-", stands for "/".
	 * 
	 * @param name
	 *            [in] The XML name and [out] the SAP name.
	 */
	public static void normalizeName(HexBuffer name) {
		name.replaceAll("_-", "/");
	}

	/**
	 * Normalizes a path expression: a leading "_." loses its "_" and
	 * every "." is replaced with "/".
	 * 
	 * @param path
	 *            [in] This is the raw path and [out] is the normalized result.
	 */
	public static void normalizePath(HexBuffer path) {
		// A path without a dot is left as it is, even with a leading "_". Example: "_.a.b" gives
		// "/a/b".
		if (path.length() > 0 && path.indexOf('.') != -1) {
			if (path.startsWith("_.")) {
				path.removeFirst(1);
			}

			// Replace each . with a /
			path.replaceAll(".", "/");
		}
	}
}
