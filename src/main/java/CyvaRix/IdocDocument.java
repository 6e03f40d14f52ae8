package CyvaRix;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

public class IdocDocument extends SoapConnection {

    protected SegmentTypeFactory segmentFactory = new SegmentTypeFactory();
    protected ColumnBufferSet control = new ColumnBufferSet();

    private RecordList records = new RecordList();
    protected SegmentTypeList segmentTypes = new SegmentTypeList();

    protected int segmentIndex;
    protected LayoutNode root = new LayoutNode();

    protected HexBuffer encoding = new HexBuffer();

    private int transferMode;
    protected int segmentCount;
    protected ValueList values = new ValueList();
    protected ScratchBuffer scratch = new ScratchBuffer();
    protected boolean nested;
    protected boolean pending;
    protected int depth;
    protected boolean useSegmentType;
    protected boolean segmentTrimEnd;
    protected boolean fixNonUnicodeChar;
    protected boolean preserveStartWs;

    protected OutputStream outputStream = null;
    protected Writer writer = null;

    public IdocDocument(Object listener, Object owner) {
        super(listener, owner);

        this.encoding.setText("ASCII");
        root.setName("root");
        this.reset();
    }

    private void reset() {
        this.segmentIndex = -1;
        this.transferMode = 0;
        this.nested = false;
        this.pending = false;
        this.useSegmentType = true;
        this.segmentTrimEnd = true;
        this.fixNonUnicodeChar = false;
        this.preserveStartWs = false;

        this.segmentCount = 0;
        this.depth = 0;
        this.values.clear();
        this.scratch.clear();
        this.control.clear();
        this.clearRecords();
        this.records.clear();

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
    public int finish() {
        return this.finish(true);
    }

    @Override
    public int finish(boolean locale) throws ServiceException {
        this.reset();
        return super.finish(locale);
    }

    public ColumnBufferSet getControl() {
        return this.control;
    }

    public int setTransferMode(int mode) {
        if (mode != 0 && mode != 1) {
            throw new ServiceException(843, "Invalid transfer mode.");
        }

        this.transferMode = mode;
        return 0;
    }

    protected boolean isValidSegment(int idx) {
        if (idx >= 0 && idx < this.segmentTypes.size()) {
            return true;
        }

        return false;
    }

    protected LayoutNode currentSegment() {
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
        if (idx >= 0 && idx < this.recordCount()) {
            return root.getChild(idx);
        }

        return null;
    }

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
        this.appendText("IDOCTYPE_READ_COMPLETE");
        this.fetchMetadata();

        this.setParameter("PI_IDOCTYP", basicType);
        this.setParameter("PI_CIMTYP", messageType);
        this.setParameter("PI_VERSION", "3");
        this.setParameter("PI_RELEASE", "    ");// four spaces

        this.executeFunction();
        this.segmentTypes = this.segmentFactory.load(basicType, messageType, this);
    }

    public void send() {
        if (this.recordCount() == 0) {
            throw new ServiceException(847, "Data record is empty.");
        }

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
        this.setCallType(1);
        this.appendText("IDOC_INBOUND_ASYNCHRONOUS");
        this.fetchMetadata();

        for (int i = 0; i < getParameterCount(); i++) {
            this.selectParameter(i);
            if (compareStrings(getParameterName(), "IDOC_CONTROL_REC_40") == 0) {
                break;
            }
        }

        if (compareStrings(getParameterName(), "IDOC_CONTROL_REC_40") != 0) {
            throw new ServiceException(847,
                    "Table parameter IDOC_CONTROL_REC_40 not found.");
        }

        this.fillControlRecord();

        if (this.recordCount() > 0) {
            for (int i = 0; i < getParameterCount(); i++) {
                this.selectParameter(i);
                if (compareStrings(getParameterName(),
                        "IDOC_DATA_REC_40") == 0) {
                    break;
                }
            }

            if (compareStrings(getParameterName(),
                    "IDOC_DATA_REC_40") != 0) {
                throw new ServiceException(847,
                        "Table parameter IDOC_DATA_REC_40 not found.");
            }

            for (int i = 0; i < this.recordCount(); i++) {
                this.fillSegment(this.getRecord(i), 0, 1);
            }
        }

        this.executeFunction();
    }

    private void sendSingle() {
        this.setCallType(0);
        this.appendText("IDOC_INBOUND_SINGLE");
        this.fetchMetadata();

        this.setParameter("PI_DO_COMMIT", "X");

        for (int i = 0; i < getParameterCount(); i++) {
            this.selectParameter(i);
            if (compareStrings(getParameterName(),
                    "PI_IDOC_CONTROL_REC_40") == 0) {
                break;
            }
        }

        if (compareStrings(getParameterName(),
                "PI_IDOC_CONTROL_REC_40") != 0) {
            throw new ServiceException(847,
                    "Structure parameter PI_IDOC_CONTROL_REC_40 not found.");
        }

        this.fillControlRecord();

        int count = this.recordCount();
        if (count > 0) {
            for (int i = 0; i < getParameterCount(); i++) {
                this.selectParameter(i);
                if (compareStrings(getParameterName(),
                        "PT_IDOC_DATA_RECORDS_40") == 0) {
                    break;
                }
            }

            if (compareStrings(getParameterName(),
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

        for (int i = 0; i < results.size(); i++) {
            FunctionField field = (FunctionField) results.get(i);

            if (compareStrings(field.getName(), "PE_IDOC_NUMBER") == 0) {
                this.control.setDocnum(field.getValue());
            } else if (compareStrings(field.getName(),
                    "PE_ERROR_PRIOR_TO_APPLICATION") == 0) {
                if (compareStrings(field.getValue(), "X") == 0) {
                    error = true;
                }
            }
        }

        if (error) {
            this.reportError(847, "Sync send IDoc failed.");
        }
    }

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
        tmp.retain(0, 1);

        truncated.setText(tmp.getText());
        truncated.append(isRelease2 ? "1" : "2");
        tmp.setText(recordId);
        tmp.removeLeading(2);
        truncated.append(tmp.getText());

        tmp.setText(truncated.getText());
        if ((record = this.findSegmentByName(tmp.getText())) != null) {
            return record;
        } else if (tmp.length() > 3) {
            tmp.retain(0, tmp.length() - 3);
            if ((record = this.findSegmentByName(tmp.getText())) != null) {
                return record;
            }
            tmp.retain(0, tmp.length() - 1);
        }

        return record;
    }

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

    private void fillSegment(LayoutNode segment, int prevSegment,
                             int prevLevel) {
        HexBuffer tmp = new HexBuffer();
        int index = this.segmentNumber();

        this.setSegmentNumber(index + 1);
        this.setDepth(index);

        segment.setTrimOnOverflow(this.fixNonUnicodeChar);
        segment.formatRecord(tmp);
        tmp.setText(Encoder.encode(tmp.getText()));

        for (int i = 0; i < this.getFields().size(); i++) {
            HexBuffer fieldName = new HexBuffer();
            fieldName
                    .setText(((RfcTableField) this.getFields().get(i))
                            .getName());

            if (fieldName.matches("SEGNAM")) {
                this.setField(i, this.segmentName(segment));
            } else if (fieldName.matches("MANDT")) {
                this.setField(i, this.control.getMandt());
            } else if (fieldName.matches("DOCNUM")) {
                this.setField(i, this.control.getDocnum());
            } else if (fieldName.matches("SEGNUM")) {
                HexBuffer tmpi = new HexBuffer();
                tmpi.appendNumber(index + 1);
                this.setField(i, tmpi.getText());
            } else if (fieldName.matches("SEGNUM")) {
                HexBuffer tmpi = new HexBuffer();
                tmpi.appendNumber(prevSegment);
                this.setField(i, tmpi.getText());
            } else if (fieldName.matches("HLEVEL")) {
                HexBuffer tmpi = new HexBuffer();
                tmpi.appendNumber(prevLevel);
                this.setField(i, tmpi.getText());
            } else if (fieldName.matches("SDATA")) {
                this.setField(i, tmp.getText());
            }
        }

        for (int i = 0; i < segment.getChildCount(); i++) {
            this.fillSegment(segment.getChild(i), index + 1, prevLevel + 1);
        }

    }

    private void fillControlRecord() {
        this.setSegmentNumber(1);
        this.setDepth(0);

        for (int i = 0; i < this.getFields().size(); i++) {
            HexBuffer fieldName = new HexBuffer();
            fieldName
                    .setText(((RfcTableField) this.getFields().get(i))
                            .getName());

            if (fieldName.matches("TABNAM")) {
                this.setField(i, this.control.getTabnam());
            } else if (fieldName.matches("MANDT")) {
                this.setField(i, this.control.getMandt());
            } else if (fieldName.matches("DOCNUM")) {
                this.setField(i, this.control.getDocnum());
            } else if (fieldName.matches("DOCREL")) {
                this.setField(i, this.control.getDocrel());
            } else if (fieldName.matches("STATUS")) {
                this.setField(i, this.control.getStatus());
            } else if (fieldName.matches("DIRECT")) {
                this.setField(i, this.control.getDirect());
            } else if (fieldName.matches("OUTMOD")) {
                this.setField(i, this.control.getOutmod());
            } else if (fieldName.matches("EXPRSS")) {
                this.setField(i, this.control.getExprss());
            } else if (fieldName.matches("TEST")) {
                this.setField(i, this.control.getTest());
            } else if (fieldName.matches("IDOCTYP")) {
                this.setField(i, this.control.getIdoctyp());
            } else if (fieldName.matches("CIMTYP")) {
                this.setField(i, this.control.getCimtyp());
            } else if (fieldName.matches("MESTYP")) {
                this.setField(i, this.control.getMestyp());
            } else if (fieldName.matches("MESCOD")) {
                this.setField(i, this.control.getMescod());
            } else if (fieldName.matches("MESFCT")) {
                this.setField(i, this.control.getMesfct());
            } else if (fieldName.matches("STD")) {
                this.setField(i, this.control.getStd());
            } else if (fieldName.matches("STDVRS")) {
                this.setField(i, this.control.getStdvrs());
            } else if (fieldName.matches("STDMES")) {
                this.setField(i, this.control.getStdmes());
            } else if (fieldName.matches("SNDPOR")) {
                this.setField(i, this.control.getSndpor());
            } else if (fieldName.matches("SNDPRT")) {
                this.setField(i, this.control.getSndprt());
            } else if (fieldName.matches("SNDPFC")) {
                this.setField(i, this.control.getSndpfc());
            } else if (fieldName.matches("SNDPRN")) {
                this.setField(i, this.control.getSndprn());
            } else if (fieldName.matches("SNDSAD")) {
                this.setField(i, this.control.getSndsad());
            } else if (fieldName.matches("SNDLAD")) {
                this.setField(i, this.control.getSndlad());
            } else if (fieldName.matches("RCVPOR")) {
                this.setField(i, this.control.getRcvpor());
            } else if (fieldName.matches("RCVPRT")) {
                this.setField(i, this.control.getRcvprt());
            } else if (fieldName.matches("RCVPFC")) {
                this.setField(i, this.control.getRcvpfc());
            } else if (fieldName.matches("RCVPRN")) {
                this.setField(i, this.control.getRcvprn());
            } else if (fieldName.matches("RCVSAD")) {
                this.setField(i, this.control.getRcvsad());
            } else if (fieldName.matches("RCVLAD")) {
                this.setField(i, this.control.getRcvlad());
            } else if (fieldName.matches("CREDAT")) {
                this.setField(i, this.control.getCredat());
            } else if (fieldName.matches("CRETIM")) {
                this.setField(i, this.control.getCretim());
            } else if (fieldName.matches("REFINT")) {
                this.setField(i, this.control.getRefint());
            } else if (fieldName.matches("REFINT")) {
                this.setField(i, this.control.getRefint());
            } else if (fieldName.matches("REFGRP")) {
                this.setField(i, this.control.getRefgrp());
            } else if (fieldName.matches("REFMES")) {
                this.setField(i, this.control.getRefmes());
            } else if (fieldName.matches("ARCKEY")) {
                this.setField(i, this.control.getArckey());
            } else if (fieldName.matches("SERIAL")) {
                this.setField(i, this.control.getSerial());
            }
        }
    }

    private void setField(int index, String value) {
        RfcTableField field = (RfcTableField) this.getFields().get(index);

        field.setValue(value);

        if (this.isIncludeColumnStr()) {
            field.setColumnString(value);
        }
    }

    protected String segmentName(LayoutNode node) {
        if (this.useSegmentType
                && stringLength(node.getCaption()) > 0) {
            return node.getCaption();
        }

        return node.getName();
    }

    @Override
    protected String handleProperty(PropertyAccess property) throws ServiceException {
        String result = "";

        if (property.is("Encoding")) {
            if (property.isGet()) {
                result = this.encoding.getText();
            } else {
                this.encoding.setText(property.getValue());
            }
        } else if (property.is("SegmentType")) {
            if (property.isGet()) {
                result = this.getSegmentType();
            }
        } else if (property.is("UseSegmentType")) {
            if (property.isGet()) {
                result = this.useSegmentType + "";
            } else {
                this.useSegmentType = property.getBooleanValue();
            }
        } else if (property.is("SegmentTrimEnd")) {
            if (property.isGet()) {
                result = this.segmentTrimEnd + "";
            } else {
                this.segmentTrimEnd = property.getBooleanValue();
            }
        } else if (property.is("FixNonUnicodeChar")) {
            if (property.isGet()) {
                result = this.fixNonUnicodeChar + "";
            } else {
                this.fixNonUnicodeChar = property.getBooleanValue();
            }
        } else if (property.is("PreserveStartWS")) {
            if (property.isGet()) {
                result = this.preserveStartWs + "";
            } else {
                this.preserveStartWs = property.getBooleanValue();
            }
        } else {
            result = super.handleProperty(property);
        }

        return result;
    }
}
