/*
 * Builds a document made of a control record plus a tree of segment records and sends it through a
 * remote function call, using the function-call machinery inherited from StreamQuery. setDocType
 * loads the segment type definitions for a basic and message type. The control record is filled
 * through getControl, and segment nodes are added under root. send checks the records and transfer
 * mode, then selects the inbound function, finds its control and data tables by name, writes the
 * control row and walks each segment tree depth-first into data rows before executing.
 */
package CyvaRix;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

public class IdocDocument extends StreamQuery {

    /**
     * Builds segmentTypes in setDocType.
     */
    protected SegmentTypeFactory segmentFactory = new SegmentTypeFactory();
    protected ColumnBufferSet controlRecord = new ColumnBufferSet();

    private RecordList records = new RecordList();
    protected SegmentTypeList segmentTypes = new SegmentTypeList();

    /**
     * Index into segmentTypes of the current segment type. After a reset it is -1, and
     * getSegmentType then returns an empty string.
     */
    protected int segmentIndex;
    /**
     * Its children are the top-level segment records. Each child may hold further children, which
     * become nested data rows when sent.
     */
    protected LayoutNode root = new LayoutNode();

    /**
     * Backs the Encoding property; set to ASCII in the constructor.
     */
    protected HexBuffer encoding = new HexBuffer();

    /**
     * 0 selects the asynchronous inbound call and 1 the single synchronous one; setTransferMode
     * accepts nothing else.
     */
    private int transferMode;
    protected int segmentCount;
    protected StringList values = new StringList();
    protected HexBuffer scratch = new HexBuffer();
    protected boolean nested;
    protected boolean pending;
    protected int depth;
    /**
     * When true and a segment has a non-empty caption, that caption is sent as its segment name.
     */
    protected boolean useSegmentType;
    protected boolean segmentTrimEnd;
    /**
     * Copied onto each segment as its trim-on-overflow setting just before the segment is
     * formatted.
     */
    protected boolean fixNonUnicodeChar;
    protected boolean preserveStartWs;

    /**
     * When set, a reset flushes and closes this stream and then clears the field.
     */
    protected OutputStream outputStream = null;
    protected Writer writer = null;

    public IdocDocument(Object listener, Object owner) {
        super(listener, owner);

        this.encoding.setText("ASCII");
        root.setName("root");
        // Ends construction with a full reset, so every flag starts from the defaults set there.
        this.resetDocument();
    }

    private void resetDocument() {
        this.segmentIndex = -1;
        this.transferMode = 0;
        this.nested = false;
        this.pending = false;
        // Defaults: asynchronous transfer, segment type captions used, segment end trimming on,
        // character fixing and start whitespace preservation off.
        this.useSegmentType = true;
        this.segmentTrimEnd = true;
        this.fixNonUnicodeChar = false;
        this.preserveStartWs = false;

        this.segmentCount = 0;
        this.depth = 0;
        this.values.clear();
        this.scratch.clear();
        this.controlRecord.reset();
        // Clears both the segment tree under root and the records list.
        this.clearRecords();
        this.records.clear();

        // A close failure is reported as ServiceException code 841. The finally block still clears
        // the field, so a later reset does not try to close the stream again.
        if (this.outputStream != null) {
            try {
                this.outputStream.flush();
                this.outputStream.close();
            } catch (IOException ex) {
                throw new ServiceException(841,
                        "Error when closing output stream: "
                                + ex.getMessage());
            } finally {
                this.outputStream = null;
            }
        }
    }

    @Override
    public int reset() {
        return this.reset(true);
    }

    @Override
    public int reset(boolean disconnect) throws ServiceException {
        // Document state is cleared before the base reset runs. An exception while closing the
        // output stream therefore stops the reset before the base class is reached.
        this.resetDocument();
        return super.reset(disconnect);
    }

    public ColumnBufferSet getControl() {
        return this.controlRecord;
    }

    public int setTransferMode(int mode) {
        // Any value other than 0 or 1 throws, leaving the current mode unchanged.
        if (mode != 0 && mode != 1) {
            throw new ServiceException(843, "Invalid transfer mode.");
        }

        this.transferMode = mode;
        return 0;
    }

    protected boolean isValidSegment(int idx) {
        // Rejects -1 and any index at or past the end of the list before segmentTypes is indexed.
        if (idx >= 0 && idx < this.segmentTypes.size()) {
            return true;
        }

        return false;
    }

    protected LayoutNode currentSegment() {
        // No bounds check here; getSegmentType validates segmentIndex before calling this.
        return this.segmentTypes.get(this.segmentIndex);
    }

    protected int recordCount() {
        return root.getChildCount();
    }

    protected void addRecord(LayoutNode node) {
        root.addChild(node);
    }


    protected void clearRecords() {
        root.clearChildren();
    }

    protected LayoutNode getRecord(int idx) {
        // Returns null rather than throwing for an index outside the top-level records.
        if (idx >= 0 && idx < this.recordCount()) {
            return root.getChild(idx);
        }

        return null;
    }

    /**
     * Searches each top-level record in order and returns the first node, at any depth, whose mask
     * compares equal to name. Returns null when no node matches.
     */
    protected LayoutNode findRecord(String name) {
        LayoutNode record = null;

        for (int i = 0; i < root.getChildCount(); i++) {
            if ((record = this.findIn(name, root.getChild(i))) != null) {
                return record;
            }
        }

        return null;
    }

    private LayoutNode findIn(String name, LayoutNode record) {
        // Checks the node itself before its children, so a matching parent wins over a matching
        // descendant.
        if (compareStrings(name, record.getMask()) == 0) {
            return record;
        }

        for (int i = 0; i < record.getChildCount(); i++) {
            LayoutNode ret = this.findIn(name, record.getChild(i));
            if (ret != null) {
                return ret;
            }
        }

        return null;
    }

    public String getSegmentType() {
        if (this.isValidSegment(this.segmentIndex)) {
            return this.currentSegment().getCaption();
        }

        return "";
    }

    public void setDocType(String basicType, String messageType) {
        // Calls the type-reading function with version 3 and a release of four spaces. Parameters
        // are set after fetchMetadata and before executeFunction. The factory builds segmentTypes
        // only after the call has run, receiving this document as an argument.
        this.setFunctionName("IDOCTYPE_READ_COMPLETE");
        this.fetchMetadata();

        this.setParameterValue("PI_IDOCTYP", basicType);
        this.setParameterValue("PI_CIMTYP", messageType);
        this.setParameterValue("PI_VERSION", "3");
        this.setParameterValue("PI_RELEASE", "    ");// four spaces

        this.executeFunction();
        this.segmentTypes = this.segmentFactory.load(basicType, messageType, this);
    }

    public void send() {
        // An empty root is rejected before the mode checks, so both send paths get at least one
        // top-level record.
        if (this.recordCount() == 0) {
            throw new ServiceException(847, "Data record is empty.");
        }

        // SOAP connections accept only mode 1, the single synchronous call.
        if (this.isSoapConnection() && this.transferMode == 0) {
            throw new ServiceException(847,
                    "TransferMode must be set to Sync when using SOAP.");
        }

        if (this.transferMode == 0) {
            this.sendAsync();
        } else {
            this.sendSingle();
        }
    }

    /**
     * Appends the control record as fixed-width text, with each field cut or space-padded to its
     * width in this order. For example, MANDT takes 3 characters, DOCNUM 16 and IDOCTYP 30, so
     * every field keeps a fixed position in the buffer.
     */
    public static void writeControl(ColumnBufferSet control,
                                    HexBuffer buffer) {
        writeField(control.getTabnam(), 10, buffer);

        writeField(control.getMandt(), 3, buffer);

        writeField(control.getDocnum(), 16, buffer);

        writeField(control.getDocrel(), 4, buffer);
        writeField(control.getStatus(), 2, buffer);
        writeField(control.getDirect(), 1, buffer);
        writeField(control.getOutmod(), 1, buffer);
        writeField(control.getExprss(), 1, buffer);
        writeField(control.getTest(), 1, buffer);

        writeField(control.getIdoctyp(), 30, buffer);
        writeField(control.getCimtyp(), 30, buffer);
        writeField(control.getMestyp(), 30, buffer);

        writeField(control.getMescod(), 3, buffer);
        writeField(control.getMesfct(), 3, buffer);

        writeField(control.getStd(), 1, buffer);

        writeField(control.getStdvrs(), 6, buffer);
        writeField(control.getStdmes(), 6, buffer);

        writeField(control.getSndpor(), 10, buffer);

        writeField(control.getSndprt(), 2, buffer);
        writeField(control.getSndpfc(), 2, buffer);

        writeField(control.getSndprn(), 10, buffer);

        writeField(control.getSndsad(), 21, buffer);
        writeField(control.getSndlad(), 70, buffer);

        writeField(control.getRcvpor(), 10, buffer);

        writeField(control.getRcvprt(), 2, buffer);
        writeField(control.getRcvpfc(), 2, buffer);

        writeField(control.getRcvprn(), 10, buffer);

        writeField(control.getRcvsad(), 21, buffer);
        writeField(control.getRcvlad(), 70, buffer);

        writeField(control.getCredat(), 8, buffer);

        writeField(control.getCretim(), 6, buffer);

        writeField(control.getRefint(), 14, buffer);
        writeField(control.getRefgrp(), 14, buffer);
        writeField(control.getRefmes(), 14, buffer);

        writeField(control.getArckey(), 70, buffer);
        writeField(control.getSerial(), 20, buffer);
    }

    /**
     * Worked example: "AB" with length 4 becomes "AB" plus two spaces, the loop running for i = 2
     * and 1. "ABCDEF" with length 4 becomes "ABCD". A value of exactly the given length is
     * appended unchanged.
     */
    protected static void writeField(String value, int length, HexBuffer data) {
        HexBuffer tmp = new HexBuffer();
        tmp.setText(value);
        if (tmp.length() > length) {
            tmp.truncate(length);
        } else {
            for (int i = length - tmp.length(); i-- > 0; ) {
                tmp.append(' ');
            }
        }
        data.append(tmp.getText());
    }

    private void sendAsync() {
        // Uses transaction mode 1 with the asynchronous function, whereas sendSingle uses 0 with
        // the single one.
        this.setTransactionMode(1);
        this.setFunctionName("IDOC_INBOUND_ASYNCHRONOUS");
        this.fetchMetadata();

        // Selects each table in turn until its name matches. If none matches, the loop ends on the
        // last table and the check below throws.
        for (int i = 0; i < getTableCount(); i++) {
            this.selectTable(i);
            if (compareStrings(getTableName(), "IDOC_CONTROL_REC_40") == 0) {
                break;
            }
        }

        if (compareStrings(getTableName(), "IDOC_CONTROL_REC_40") != 0) {
            throw new ServiceException(847,
                    "Table parameter IDOC_CONTROL_REC_40 not found.");
        }

        // fillControlRecord writes into whichever table is selected, so the control table has to
        // be selected before this call.
        this.fillControlRecord();

        if (this.recordCount() > 0) {
            for (int i = 0; i < getTableCount(); i++) {
                this.selectTable(i);
                if (compareStrings(getTableName(),
                        "IDOC_DATA_REC_40") == 0) {
                    break;
                }
            }

            if (compareStrings(getTableName(),
                    "IDOC_DATA_REC_40") != 0) {
                throw new ServiceException(847,
                        "Table parameter IDOC_DATA_REC_40 not found.");
            }

            // Each top-level record is written with parent segment number 0 and level 1, and
            // fillSegment then adds its descendants.
            for (int i = 0; i < this.recordCount(); i++) {
                this.fillSegment(this.getRecord(i), 0, 1);
            }
        }

        this.executeFunction();
    }

    private void sendSingle() {
        this.setTransactionMode(0);
        this.setFunctionName("IDOC_INBOUND_SINGLE");
        this.fetchMetadata();

        // PI_DO_COMMIT is set to X before the tables are filled.
        this.setParameterValue("PI_DO_COMMIT", "X");

        for (int i = 0; i < getTableCount(); i++) {
            this.selectTable(i);
            if (compareStrings(getTableName(),
                    "PI_IDOC_CONTROL_REC_40") == 0) {
                break;
            }
        }

        if (compareStrings(getTableName(),
                "PI_IDOC_CONTROL_REC_40") != 0) {
            throw new ServiceException(847,
                    "Structure parameter PI_IDOC_CONTROL_REC_40 not found.");
        }

        this.fillControlRecord();

        int count = this.recordCount();
        if (count > 0) {
            for (int i = 0; i < getTableCount(); i++) {
                this.selectTable(i);
                if (compareStrings(getTableName(),
                        "PT_IDOC_DATA_RECORDS_40") == 0) {
                    break;
                }
            }

            if (compareStrings(getTableName(),
                    "PT_IDOC_DATA_RECORDS_40") != 0) {
                throw new ServiceException(847,
                        "Table parameter PT_IDOC_DATA_RECORDS_40 not found.");
            }

            for (int i = 0; i < count; i++) {
                this.fillSegment(this.getRecord(i), 0, 1);
            }
        }

        this.executeFunction();

        boolean error = false;

        // Reads every response field before deciding on failure. PE_IDOC_NUMBER is therefore
        // copied into the control record's DOCNUM even when PE_ERROR_PRIOR_TO_APPLICATION is X and
        // the method then throws.
        for (int i = 0; i < getResponseParams().size(); i++) {
            FunctionField field = (FunctionField) getResponseParams().get(i);

            if (compareStrings(field.getName(), "PE_IDOC_NUMBER") == 0) {
                this.controlRecord.setDocnum(field.getValue());
            } else if (compareStrings(field.getName(),
                    "PE_ERROR_PRIOR_TO_APPLICATION") == 0) {
                if (compareStrings(field.getValue(), "X") == 0) {
                    error = true;
                }
            }
        }

        if (error) {
            throw new ServiceException(847, "Sync send IDoc failed.");
        }
    }

    /**
     * Finds a segment type for a record id of at least three characters, trying up to four names
     * in turn. These are the id itself, the id without its last three characters, and the same two
     * forms with the second character replaced by 1 when it is 2, or by 2 otherwise. For example,
     * E2ABC001 tries E2ABC001, E2ABC, E1ABC001 and E1ABC. Returns null when none match.
     */
    protected LayoutNode resolveRecord(String recordId) {
        if (stringLength(recordId) < 3) {
            return null;
        }

        LayoutNode record = null;

        HexBuffer tmp = new HexBuffer();
        HexBuffer truncated = new HexBuffer();
        tmp.setText(recordId);

        if ((record = this.findSegmentByName(tmp.getText())) != null) {
            return record;
        } else if (tmp.length() > 3) {
            tmp.truncate(tmp.length() - 3);
            if ((record = this.findSegmentByName(tmp.getText())) != null) {
                return record;
            }
            tmp.setText(recordId);
        }

        boolean isRelease2 = tmp.charAt(1) == '2';
        tmp.truncate(1);

        // Builds the swapped name from the first character, the replacement digit and everything
        // after the second character.
        truncated.setText(tmp.getText());
        truncated.append(isRelease2 ? "1" : "2");
        tmp.setText(recordId);
        tmp.removeFirst(2);
        truncated.append(tmp.getText());

        tmp.setText(truncated.getText());
        if ((record = this.findSegmentByName(tmp.getText())) != null) {
            return record;
        } else if (tmp.length() > 3) {
            tmp.truncate(tmp.length() - 3);
            if ((record = this.findSegmentByName(tmp.getText())) != null) {
                return record;
            }
            tmp.truncate(tmp.length() - 1);
        }

        return record;
    }

    /**
     * Returns the first index whose name compares equal to segmentType, or -1 when none does.
     */
    protected int indexOfSegmentType(String segmentType) {
        for (int i = 0; i < this.segmentTypes.size(); i++) {
            if (compareStrings(this.segmentTypes.get(i).getName(),
                    segmentType) == 0) {
                return i;
            }
        }

        return -1;
    }

    private LayoutNode findSegmentByName(String typeName) {
        int typeIdx = this.indexOfSegmentType(typeName);

        if (this.isValidSegment(typeIdx)) {
            return this.segmentTypes.get(typeIdx);
        }

        return null;
    }

    /**
     * Appends one row for segment to the selected table, then recurses into its children, so rows
     * appear parent first, in pre-order. SEGNUM is the row index plus one, and children get that
     * number as PSGNUM with a level one deeper. For example, on an empty table a record with one
     * child gives row 0 SEGNUM 1, PSGNUM 0, HLEVEL 1, and row 1 SEGNUM 2, PSGNUM 1, HLEVEL 2.
     */
    private void fillSegment(LayoutNode segment, int parentSegmentNumber,
                             int level) {
        HexBuffer tmp = new HexBuffer();
        int index = this.getRowCount();

        this.setRowCount(index + 1);
        this.selectRow(index);

        segment.setTrimOnOverflow(this.fixNonUnicodeChar);
        // formatRecord writes the segment's data into tmp, which fills the SDATA column below; the
        // trim flag is applied to the segment just before.
        segment.formatRecord(tmp);

        // Columns are matched by name, so only those present in the selected table are filled, and
        // any other columns are left as they are.
        for (int i = 0; i < this.getColumns().size(); i++) {
            HexBuffer fieldName = new HexBuffer();
            fieldName
                    .setText(((ColumnDescriptor) this.getColumns().get(i))
                            .getName());

            if (fieldName.equalsText("SEGNAM")) {
                this.setField(i, this.segmentName(segment));
            } else if (fieldName.equalsText("MANDT")) {
                this.setField(i, this.controlRecord.getMandt());
            } else if (fieldName.equalsText("DOCNUM")) {
                this.setField(i, this.controlRecord.getDocnum());
            } else if (fieldName.equalsText("SEGNUM")) {
                HexBuffer tmpi = new HexBuffer();
                tmpi.appendNumber(index + 1);
                this.setField(i, tmpi.getText());
            } else if (fieldName.equalsText("PSGNUM")) {
                HexBuffer tmpi = new HexBuffer();
                tmpi.appendNumber(parentSegmentNumber);
                this.setField(i, tmpi.getText());
            } else if (fieldName.equalsText("HLEVEL")) {
                HexBuffer tmpi = new HexBuffer();
                tmpi.appendNumber(level);
                this.setField(i, tmpi.getText());
            } else if (fieldName.equalsText("SDATA")) {
                this.setField(i, tmp.getText());
            }
        }

        for (int i = 0; i < segment.getChildCount(); i++) {
            this.fillSegment(segment.getChild(i), index + 1, level + 1);
        }

    }

    private void fillControlRecord() {
        // Resets the selected table to a single row and copies in each control field whose column
        // name appears there.
        this.setRowCount(1);
        this.selectRow(0);

        for (int i = 0; i < this.getColumns().size(); i++) {
            HexBuffer fieldName = new HexBuffer();
            fieldName
                    .setText(((ColumnDescriptor) this.getColumns().get(i))
                            .getName());

            if (fieldName.equalsText("TABNAM")) {
                this.setField(i, this.controlRecord.getTabnam());
            } else if (fieldName.equalsText("MANDT")) {
                this.setField(i, this.controlRecord.getMandt());
            } else if (fieldName.equalsText("DOCNUM")) {
                this.setField(i, this.controlRecord.getDocnum());
            } else if (fieldName.equalsText("DOCREL")) {
                this.setField(i, this.controlRecord.getDocrel());
            } else if (fieldName.equalsText("STATUS")) {
                this.setField(i, this.controlRecord.getStatus());
            } else if (fieldName.equalsText("DIRECT")) {
                this.setField(i, this.controlRecord.getDirect());
            } else if (fieldName.equalsText("OUTMOD")) {
                this.setField(i, this.controlRecord.getOutmod());
            } else if (fieldName.equalsText("EXPRSS")) {
                this.setField(i, this.controlRecord.getExprss());
            } else if (fieldName.equalsText("TEST")) {
                this.setField(i, this.controlRecord.getTest());
            } else if (fieldName.equalsText("IDOCTYP")) {
                this.setField(i, this.controlRecord.getIdoctyp());
            } else if (fieldName.equalsText("CIMTYP")) {
                this.setField(i, this.controlRecord.getCimtyp());
            } else if (fieldName.equalsText("MESTYP")) {
                this.setField(i, this.controlRecord.getMestyp());
            } else if (fieldName.equalsText("MESCOD")) {
                this.setField(i, this.controlRecord.getMescod());
            } else if (fieldName.equalsText("MESFCT")) {
                this.setField(i, this.controlRecord.getMesfct());
            } else if (fieldName.equalsText("STD")) {
                this.setField(i, this.controlRecord.getStd());
            } else if (fieldName.equalsText("STDVRS")) {
                this.setField(i, this.controlRecord.getStdvrs());
            } else if (fieldName.equalsText("STDMES")) {
                this.setField(i, this.controlRecord.getStdmes());
            } else if (fieldName.equalsText("SNDPOR")) {
                this.setField(i, this.controlRecord.getSndpor());
            } else if (fieldName.equalsText("SNDPRT")) {
                this.setField(i, this.controlRecord.getSndprt());
            } else if (fieldName.equalsText("SNDPFC")) {
                this.setField(i, this.controlRecord.getSndpfc());
            } else if (fieldName.equalsText("SNDPRN")) {
                this.setField(i, this.controlRecord.getSndprn());
            } else if (fieldName.equalsText("SNDSAD")) {
                this.setField(i, this.controlRecord.getSndsad());
            } else if (fieldName.equalsText("SNDLAD")) {
                this.setField(i, this.controlRecord.getSndlad());
            } else if (fieldName.equalsText("RCVPOR")) {
                this.setField(i, this.controlRecord.getRcvpor());
            } else if (fieldName.equalsText("RCVPRT")) {
                this.setField(i, this.controlRecord.getRcvprt());
            } else if (fieldName.equalsText("RCVPFC")) {
                this.setField(i, this.controlRecord.getRcvpfc());
            } else if (fieldName.equalsText("RCVPRN")) {
                this.setField(i, this.controlRecord.getRcvprn());
            } else if (fieldName.equalsText("RCVSAD")) {
                this.setField(i, this.controlRecord.getRcvsad());
            } else if (fieldName.equalsText("RCVLAD")) {
                this.setField(i, this.controlRecord.getRcvlad());
            } else if (fieldName.equalsText("CREDAT")) {
                this.setField(i, this.controlRecord.getCredat());
            } else if (fieldName.equalsText("CRETIM")) {
                this.setField(i, this.controlRecord.getCretim());
            } else if (fieldName.equalsText("REFINT")) {
                this.setField(i, this.controlRecord.getRefint());
            } else if (fieldName.equalsText("REFINT")) {
                this.setField(i, this.controlRecord.getRefint());
            } else if (fieldName.equalsText("REFGRP")) {
                this.setField(i, this.controlRecord.getRefgrp());
            } else if (fieldName.equalsText("REFMES")) {
                this.setField(i, this.controlRecord.getRefmes());
            } else if (fieldName.equalsText("ARCKEY")) {
                this.setField(i, this.controlRecord.getArckey());
            } else if (fieldName.equalsText("SERIAL")) {
                this.setField(i, this.controlRecord.getSerial());
            }
        }
    }

    private void setField(int index, String value) {
        // Stores the value as the column's data and, when column strings are included, also as its
        // label.
        ColumnDescriptor field = (ColumnDescriptor) this.getColumns().get(index);

        field.setDataFromString(value);

        if (this.isIncludeColumnStr()) {
            field.setLabel(value);
        }
    }

    protected String segmentName(LayoutNode node) {
        // Returns the caption when useSegmentType is on and the caption is non-empty, otherwise
        // the node name.
        if (this.useSegmentType
                && stringLength(node.getCaption()) > 0) {
            return node.getCaption();
        }

        return node.getName();
    }

    /**
     * A bare property is a read and returns the current value as text. Otherwise the given value
     * is stored and an empty string returned. SegmentType is read-only, and names not handled here
     * go to the base class.
     */
    @Override
    protected String processProperty(IniEntry property) throws ServiceException {
        String result = "";

        if (property.matchesName("Encoding")) {
            if (property.isBare()) {
                result = this.encoding.getText();
            } else {
                this.encoding.setText(property.getValue());
            }
        } else if (property.matchesName("SegmentType")) {
            if (property.isBare()) {
                result = this.getSegmentType();
            }
        } else if (property.matchesName("UseSegmentType")) {
            if (property.isBare()) {
                // Booleans are read back as the text true or false through string concatenation.
                result = this.useSegmentType + "";
            } else {
                this.useSegmentType = property.getBoolean();
            }
        } else if (property.matchesName("SegmentTrimEnd")) {
            if (property.isBare()) {
                result = this.segmentTrimEnd + "";
            } else {
                this.segmentTrimEnd = property.getBoolean();
            }
        } else if (property.matchesName("FixNonUnicodeChar")) {
            if (property.isBare()) {
                result = this.fixNonUnicodeChar + "";
            } else {
                this.fixNonUnicodeChar = property.getBoolean();
            }
        } else if (property.matchesName("PreserveStartWS")) {
            if (property.isBare()) {
                result = this.preserveStartWs + "";
            } else {
                this.preserveStartWs = property.getBoolean();
            }
        } else {
            result = super.processProperty(property);
        }

        return result;
    }
}
