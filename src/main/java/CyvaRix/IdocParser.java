package CyvaRix;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class IdocParser extends IdocDocument implements IdocListener {

    private long charCount;

    protected int importFormat;
    protected int detectedFormat;

    private boolean expectControlRecord;

    private HexBuffer inputBuffer = new HexBuffer();
    private FilePath inputFile = new FilePath();
    private HexBuffer lineBuffer = new HexBuffer();

    protected boolean controlRecordFound;

    private HexBuffer xPathBuffer = new HexBuffer();

    private BufferedInputStream inputStream = null;

    private LayoutNode currentSegment;

    private IdocListener listener2 = null;

    public IdocParser(Object ownerObject, Object xpathObject) {
        super(ownerObject, xpathObject);
        if (ownerObject instanceof IdocListener) {
            listener2 = (IdocListener)ownerObject;
        }
        resetState();
    }

    @Override
    public void reportStatus(int code, String message) {
        if(listener2 != null)
            listener2.reportStatus(code, message);
    }

    @Override
    public void logMessage(String message) {
        if(listener2 != null)
            listener2.logMessage(message);
    }

    @Override
    public void reportField(String name, String value) {
        if(listener2 != null)
            listener2.reportField(name, value);
    }

    @Override
    public void callFunctionJCo(String name) {
        if(listener2 != null)
            listener2.callFunctionJCo(name);
    }

    @Override
    public void reportPair(String name, String value) {
        if(listener2 != null)
            listener2.reportPair(name, value);
    }

    @Override
    public void reportNote(String note) {
        if(listener2 != null)
            listener2.reportNote(note);
    }

    @Override
    public void forwardMessage(String message) {
        if(listener2 != null)
            listener2.forwardMessage(message);
    }

    @Override
    public void forwardData(byte data[], String name, String type, String extra, boolean flags[]) {
        if(listener2 != null)
            listener2.forwardData(data, name, type, extra, flags);
    }

    @Override
    public void updateStreamCallbackName() {
        if(listener2 != null)
            listener2.updateStreamCallbackName();
    }

    private void resetState() {
        inputStream = null;
        controlRecordFound = false;
        expectControlRecord = true;
        charCount = 0L;
        importFormat = 0;
        detectedFormat = 2;
        currentSegment = null;
        inputBuffer.clear();
        inputFile.clear();
        lineBuffer.clear();
    }

    public int checkXPath(String path) {
        if(!isValidPath(path))
            throw new ServiceException(845, "Invalid XPath.");
        else
            return 0;
    }

    public int setInputFileName(String fileName) {
        inputFile.set(fileName);
        if(inputFile.length() > 0)
            inputStream = null;
        return 0;
    }

    public int setImportFormat(int val) {
        if(importFormat != 0 && importFormat != 1 && importFormat != 2)
            throw new ServiceException(840, "Invalid import format value.");
        importFormat = val;
        return 0;
    }

    public void resetLineBuffer() {
        lineBuffer.clear();
    }

    public void parse() {
        expectControlRecord = true;
        resetBuffers();
        // Format 2 means: detect flat file or XML from the first bytes of the input.
        if(importFormat == 2) {
            readHeaderBytes();
            detectEncoding(lineBuffer);
        } else {
            detectedFormat = importFormat;
        }
        if(detectedFormat == 0) {
            parseInput();
        } else {
            parseXml();
            updateStreamCallbackName();
        }
        checkXPath("/");
    }

    @Override
    public int reset(boolean flag) throws ServiceException {
        resetState();
        return super.reset(flag);
    }

    private void resetBuffers() {
        clearSegments();
        lineBuffer.clear();
        charCount = 0L;
        controlRecordFound = false;
    }

    private void parseInput() {
        if(inputStream != null) {
            if(lineBuffer.length() > 0)
                lineBuffer.clear();
            parseStream();
        } else
        if(inputFile.length() > 0) {
            lineBuffer.clear();
            parseFile();
        } else {
            lineBuffer.clear();
            parseBuffer(inputBuffer);
        }
        resetLineBuffer();
    }

    private void parseBuffer(HexBuffer hexbuffer) {
        parseBufferChars(hexbuffer, true);
    }

    private void parseBufferChars(HexBuffer hexbuffer, boolean flag) {
        if(hexbuffer.length() == 0)
            throw new ServiceException(843, "InputData is null.");
        for(int i = 0; i < hexbuffer.length(); i++) {
            charCount++;
            addChar(hexbuffer.charAt(i));
            if(i % 10000 == 0)
                onProgress();
        }

        if(flag)
            finishParse();
    }

    private void parseStream() {
        if(inputStream == null)
            throw new ServiceException(844, "InputStream is null.");

        try {
            InputStreamReader inputstreamreader = new InputStreamReader(inputStream, CharsetConfig.getEncoding());
            char chars[] = new char[10000];
            int i;
            while((i = inputstreamreader.read(chars, 0, chars.length)) > 0) {
                for(int j = 0; j < i; j++) {
                    char c = chars[j];
                    charCount++;
                    addChar(c);
                }

                onProgress();
            }

            finishParse();
        } catch(UnsupportedEncodingException unsupportedencodingexception) {
            throw new ServiceException(unsupportedencodingexception, 844, ServiceException.messageOf(unsupportedencodingexception));
        } catch(IOException ioexception) {
            throw new ServiceException(ioexception, 844, ServiceException.messageOf(ioexception));
        }
    }

    private void parseFile() {
        BufferedReader bufferedreader = null;

        try {
            bufferedreader = ReaderUtil.openReader(new FileInputStream(inputFile.getPath()), CharsetConfig.getEncoding());
            char chars[] = new char[10000];
            int i;
            while((i = bufferedreader.read(chars, 0, chars.length)) > 0) {
                for(int j = 0; j < i; j++) {
                    char c = chars[j];
                    charCount++;
                    addChar(c);
                }

                onProgress();
            }

            finishParse();
        } catch(IOException ioexception) {
            throw new ServiceException(ioexception, 844, ServiceException.messageOf(ioexception));
        }

        finally {
            if(bufferedreader != null)
                try {
                    bufferedreader.close();
                } catch(Exception exception) {}
        }
    }

    private void addChar(char c) {
        if(c != '\r' && c != '\n')
            lineBuffer.append(c);
        else
            flushLine();
    }

    private void finishParse() {
        flushLine();
        processSegments();
        updateStreamCallbackName();
    }

    private void flushLine() {
        if(lineBuffer.length() > 0) {
            // A new control record closes the IDoc collected so far.
            if(controlRecordFound && lineBuffer.startsWith("EDI_DC40")) {
                processSegments();
                updateStreamCallbackName();
                clearSegments();
                controlRecordFound = false;
            }
            if(expectControlRecord) {
                if(!controlRecordFound)
                    parseControlRecord();
                else
                    parseControlLine();
            } else if(lineBuffer.startsWith("EDI_DC40"))
                parseControlRecord();
            else
                parseControlLine();
            lineBuffer.clear();
        }
    }

    private void parseControlLine() {
        if(expectControlRecord && !controlRecordFound)
            throw new ServiceException(842, "Control Record not found at the first line.");

        // Data records have a fixed-width header of 63 characters followed by the segment data.
        while(lineBuffer.length() < 63)
            lineBuffer.append(' ');

        HexBuffer segmentName = new HexBuffer();
        HexBuffer client = new HexBuffer();
        HexBuffer docNumber = new HexBuffer();
        HexBuffer segmentNumber = new HexBuffer();
        HexBuffer parentNumber = new HexBuffer();
        HexBuffer hierarchyLevel = new HexBuffer();
        HexBuffer segmentData = new HexBuffer();
        extractField(0, 30, segmentName);
        extractField(30, 3, client);
        extractField(33, 16, docNumber);
        extractField(49, 6, segmentNumber);
        extractField(55, 6, parentNumber);
        extractField(61, 2, hierarchyLevel);
        segmentData.set(lineBuffer.text());
        segmentData.removeFirst(63);

        LayoutNode segment = findSchemaSegment(segmentName.text());

        if(segment == null) {
            HexBuffer message = new HexBuffer();
            message.append("Invalid segment name, not found in IDoc type schema, segment name: ");
            message.append(segmentName.text());
            message.append(".");
            throw new ServiceException(842, message.text());
        }

        LayoutNode newsegment = new LayoutNode();
        segment.copyLayoutTo(newsegment);
        newsegment.setSource(lineBuffer.text());
        newsegment.setSegmentNumber(segmentNumber.text());
        newsegment.setOwner(nodeOwner);
        newsegment.setContext(nodeContext);
        newsegment.setData(segmentData);
        if(parentNumber.contentEquals("000000"))
            addSegment(newsegment);
        else {
            LayoutNode parent = findSegmentByNumber(parentNumber.text());
            if(parent == null)
                addSegment(newsegment);
            else
                parent.addChild(newsegment);
        }
    }

    private void parseControlRecord() {
        if(lineBuffer.startsWith("EDI_DC40")) {
            int i = lineBuffer.length();
            while(i++ < 524)
                lineBuffer.append(' ');
            HexBuffer hexbuffer = new HexBuffer();
            extractField(0, 10, hexbuffer);
            controlRecord.setTabnam(hexbuffer.text());
            extractField(10, 3, hexbuffer);
            controlRecord.setMandt(hexbuffer.text());
            extractField(13, 16, hexbuffer);
            controlRecord.setDocnum(hexbuffer.text());
            extractField(29, 4, hexbuffer);
            controlRecord.setDocrel(hexbuffer.text());
            extractField(33, 2, hexbuffer);
            controlRecord.setStatus(hexbuffer.text());
            extractField(35, 1, hexbuffer);
            controlRecord.setDirect(hexbuffer.text());
            extractField(36, 1, hexbuffer);
            controlRecord.setOutmod(hexbuffer.text());
            extractField(37, 1, hexbuffer);
            controlRecord.setExprss(hexbuffer.text());
            extractField(38, 1, hexbuffer);
            controlRecord.setTest(hexbuffer.text());
            extractField(39, 30, hexbuffer);
            controlRecord.setIdoctyp(hexbuffer.text());
            extractField(69, 30, hexbuffer);
            controlRecord.setCimtyp(hexbuffer.text());
            extractField(99, 30, hexbuffer);
            controlRecord.setMestyp(hexbuffer.text());
            extractField(129, 3, hexbuffer);
            controlRecord.setMescod(hexbuffer.text());
            extractField(132, 3, hexbuffer);
            controlRecord.setMesfct(hexbuffer.text());
            extractField(135, 1, hexbuffer);
            controlRecord.setStd(hexbuffer.text());
            extractField(136, 6, hexbuffer);
            controlRecord.setStdvrs(hexbuffer.text());
            extractField(142, 6, hexbuffer);
            controlRecord.setStdmes(hexbuffer.text());
            extractField(148, 10, hexbuffer);
            controlRecord.setSndpor(hexbuffer.text());
            extractField(158, 2, hexbuffer);
            controlRecord.setSndprt(hexbuffer.text());
            extractField(160, 2, hexbuffer);
            controlRecord.setSndpfc(hexbuffer.text());
            extractField(162, 10, hexbuffer);
            controlRecord.setSndprn(hexbuffer.text());
            extractField(172, 21, hexbuffer);
            controlRecord.setSndsad(hexbuffer.text());
            extractField(193, 70, hexbuffer);
            controlRecord.setSndlad(hexbuffer.text());
            extractField(263, 10, hexbuffer);
            controlRecord.setRcvpor(hexbuffer.text());
            extractField(273, 2, hexbuffer);
            controlRecord.setRcvprt(hexbuffer.text());
            extractField(275, 2, hexbuffer);
            controlRecord.setRcvpfc(hexbuffer.text());
            extractField(277, 10, hexbuffer);
            controlRecord.setRcvprn(hexbuffer.text());
            extractField(287, 21, hexbuffer);
            controlRecord.setRcvsad(hexbuffer.text());
            extractField(308, 70, hexbuffer);
            controlRecord.setRcvlad(hexbuffer.text());
            extractField(378, 8, hexbuffer);
            controlRecord.setCredat(hexbuffer.text());
            extractField(386, 6, hexbuffer);
            controlRecord.setCretim(hexbuffer.text());
            extractField(392, 14, hexbuffer);
            controlRecord.setRefint(hexbuffer.text());
            extractField(406, 14, hexbuffer);
            controlRecord.setRefgrp(hexbuffer.text());
            extractField(420, 14, hexbuffer);
            controlRecord.setRefmes(hexbuffer.text());
            extractField(434, 70, hexbuffer);
            controlRecord.setArckey(hexbuffer.text());
            extractField(504, 20, hexbuffer);
            controlRecord.setSerial(hexbuffer.text());

            applyTypeDefaults(lineBuffer.text());
            controlRecordFound = true;
        } else
            throw new ServiceException(842, "Parse failed: Control record line should start with EDI_DC40.");
    }

    private void extractField(int i, int j, HexBuffer hexbuffer) {
        hexbuffer.set(lineBuffer.text());
        hexbuffer.keepRange(i, i + j);
        hexbuffer.trim();
    }

    private void processSegments() {
        int i = 0;
        do {
            if(i >= segmentCount())
                break;
            LayoutNode segment = segmentAt(i);
            writeSegment(segment);
            i++;
        } while(true);
    }

    private void writeSegment(LayoutNode segment) {
        segmentIndex = segmentIndexOf(segment.getName());
        reportField(segment.getName(), segment.getContents());
        Vector vector = segment.getFields();
        int i = 0;
        do {
            if(i >= vector.size())
                break;
            SegmentField field = (SegmentField)vector.get(i);
            if(lengthOf(field.getValue()) != 0) {
                reportPair(field.getName(), field.getValue());
            }
            i++;
        } while(true);
        i = 0;
        do {
            if(i >= segment.childCount())
                break;
            writeSegment(segment.childAt(i));
            i++;
        } while(true);
        callFunctionJCo(segment.getName());
    }

    private void parseXml() {
        XmlParser xmlparser = new XmlParser(null, this);
        xmlparser.init();
        xmlparser.setStrict(true);
        if(inputStream != null) {
            if(lineBuffer.length() > 0)
                lineBuffer.clear();
            parseXmlStream(xmlparser);
        } else if(inputFile.length() > 0) {
            parseXmlFile(xmlparser);
        } else {
            parseXmlText(xmlparser, inputBuffer);
        }
        resetLineBuffer();
    }

    private void parseXmlStream(XmlParser xmlparser) {
        if(inputStream == null)
            throw new ServiceException(844, "InputStream is null.");
        xmlparser.load(inputStream);
        parseXmlNode(xmlparser);
    }

    private void parseXmlFile(XmlParser xmlparser) {
        xmlparser.loadFile(inputFile.getPath());
        parseXmlNode(xmlparser);
    }

    private void parseXmlText(XmlParser xmlparser, HexBuffer hexbuffer) {
        xmlparser.loadText(hexbuffer.text());
        parseXmlNode(xmlparser);
    }

    private void parseXmlRoot(XmlParser xmlparser, HexBuffer hexbuffer) {
        HexBuffer rootPath = new HexBuffer();
        xmlparser.select("/");
        rootPath.set(xmlparser.currentPath());
        IdocXmlHelper.findTag(xmlparser, "IDOC", rootPath.text(), hexbuffer);
    }

    private void parseXmlNode(XmlParser xmlparser) {
        if(expectControlRecord)
            parseXmlChildren(xmlparser, "");
        else
            parseXmlElement(xmlparser);
    }

    private void parseXmlElement(XmlParser xmlparser) {
        HexBuffer xpath = new HexBuffer();
        parseXmlRoot(xmlparser, xpath);
        if(xpath.length() > 0) {
            parseXmlChildren(xmlparser, xpath.text());
        } else {
            LayoutNode segment;
            xpath.set("/");
            xmlparser.select(xpath.text());
            if(compareText(xmlparser.nodeName(), "EDI_DC40") == 0) {
                xpath.append("EDI_DC40");
                parseIdocElement(xmlparser, xpath.text());
            } else {
                segment = new LayoutNode();
                xpath.append(xmlparser.nodeName());
                parseXmlSegment(xmlparser, xpath.text(), segment);
                addSegment(segment);
            }
        }
    }

    private void parseXmlChildren(XmlParser xmlparser, String xpath) {
        HexBuffer pathBuffer = new HexBuffer();
        HexBuffer nodeName;

        if(lengthOf(xpath) == 0) {
            parseXmlRoot(xmlparser, pathBuffer);
            if(pathBuffer.length() == 0) {
                throw new ServiceException(842, "Invalid IDOC data, can't find IDOC xml tag.");
            }
        } else {
            pathBuffer.set(xpath);
        }
        int i = pathBuffer.length();
        xmlparser.select(pathBuffer.text());
        int j = xmlparser.childCount();
        for(int k = 1; k <= j; k++) {
            nodeName = new HexBuffer();
            pathBuffer.setLength(i);
            pathBuffer.append("/[");
            pathBuffer.append(k);
            pathBuffer.append("]");
            xmlparser.select(pathBuffer.text());
            nodeName.set(xmlparser.nodeName());
            if(nodeName.matchesName("EDI_DC40")) {
                parseIdocElement(xmlparser, pathBuffer.text());
            } else {
                LayoutNode segment = new LayoutNode();
                parseXmlSegment(xmlparser, pathBuffer.text(), segment);
                addSegment(segment);
            }
        }
    }

    private void parseIdocElement(XmlParser xmlparser, String xpath) {
        HexBuffer pathBuffer = new HexBuffer();

        pathBuffer.set(xpath);
        xmlparser.select(pathBuffer.text());
        int j = pathBuffer.length();
        int l = xmlparser.childCount();
        for(int i1 = 1; i1 <= l; i1++) {
            pathBuffer.setLength(j);
            pathBuffer.append("/[");
            pathBuffer.append(i1);
            pathBuffer.append("]");
            xmlparser.select(pathBuffer.text());
            setControlField(xmlparser.nodeName(), xmlparser.nodeValue());
        }

        pathBuffer.setLength(j);
        xmlparser.select(pathBuffer.text());
        applyTypeDefaults(xmlparser.attribute("XContents"));
        controlRecordFound = true;
    }

    private void setControlField(String name, String value) {
        if(compareText(name, "TABNAM") == 0)
            controlRecord.setTabnam(value);
        else
        if(compareText(name, "MANDT") == 0)
            controlRecord.setMandt(value);
        else
        if(compareText(name, "DOCNUM") == 0)
            controlRecord.setDocnum(value);
        else
        if(compareText(name, "DOCREL") == 0)
            controlRecord.setDocrel(value);
        else
        if(compareText(name, "STATUS") == 0)
            controlRecord.setStatus(value);
        else
        if(compareText(name, "DIRECT") == 0)
            controlRecord.setDirect(value);
        else
        if(compareText(name, "OUTMOD") == 0)
            controlRecord.setOutmod(value);
        else
        if(compareText(name, "EXPRSS") == 0)
            controlRecord.setExprss(value);
        else
        if(compareText(name, "TEST") == 0)
            controlRecord.setTest(value);
        else
        if(compareText(name, "IDOCTYP") == 0)
            controlRecord.setIdoctyp(value);
        else
        if(compareText(name, "CIMTYP") == 0)
            controlRecord.setCimtyp(value);
        else
        if(compareText(name, "MESTYP") == 0)
            controlRecord.setMestyp(value);
        else
        if(compareText(name, "MESCOD") == 0)
            controlRecord.setMescod(value);
        else
        if(compareText(name, "MESFCT") == 0)
            controlRecord.setMesfct(value);
        else
        if(compareText(name, "STD") == 0)
            controlRecord.setStd(value);
        else
        if(compareText(name, "STDVRS") == 0)
            controlRecord.setStdvrs(value);
        else
        if(compareText(name, "STDMES") == 0)
            controlRecord.setStdmes(value);
        else
        if(compareText(name, "SNDPOR") == 0)
            controlRecord.setSndpor(value);
        else
        if(compareText(name, "SNDPRT") == 0)
            controlRecord.setSndprt(value);
        else
        if(compareText(name, "SNDPFC") == 0)
            controlRecord.setSndpfc(value);
        else
        if(compareText(name, "SNDPRN") == 0)
            controlRecord.setSndprn(value);
        else
        if(compareText(name, "SNDSAD") == 0)
            controlRecord.setSndsad(value);
        else
        if(compareText(name, "SNDLAD") == 0)
            controlRecord.setSndlad(value);
        else
        if(compareText(name, "RCVPOR") == 0)
            controlRecord.setRcvpor(value);
        else
        if(compareText(name, "RCVPRT") == 0)
            controlRecord.setRcvprt(value);
        else
        if(compareText(name, "RCVPFC") == 0)
            controlRecord.setRcvpfc(value);
        else
        if(compareText(name, "RCVPRN") == 0)
            controlRecord.setRcvprn(value);
        else
        if(compareText(name, "RCVSAD") == 0)
            controlRecord.setRcvsad(value);
        else
        if(compareText(name, "RCVLAD") == 0)
            controlRecord.setRcvlad(value);
        else
        if(compareText(name, "CREDAT") == 0)
            controlRecord.setCredat(value);
        else
        if(compareText(name, "CRETIM") == 0)
            controlRecord.setCretim(value);
        else
        if(compareText(name, "REFINT") == 0)
            controlRecord.setRefint(value);
        else
        if(compareText(name, "REFGRP") == 0)
            controlRecord.setRefgrp(value);
        else
        if(compareText(name, "REFMES") == 0)
            controlRecord.setRefmes(value);
        else
        if(compareText(name, "ARCKEY") == 0)
            controlRecord.setArckey(value);
        else
        if(compareText(name, "SERIAL") == 0)
            controlRecord.setSerial(value);
    }

    private void parseXmlSegment(XmlParser xmlparser, String xpath, LayoutNode segment) {
        if(expectControlRecord && !controlRecordFound)
            throw new ServiceException(842, "Control Record not found at the first xml node.");

        HexBuffer pathBuffer = new HexBuffer();
        int originLength = lengthOf(xpath);
        HexBuffer name = new HexBuffer();

        pathBuffer.set(xpath);
        xmlparser.select(pathBuffer.text());
        name.set(xmlparser.nodeName());
        LayoutNode.normalizeName(name);
        LayoutNode schemaSegment = findSchemaSegment(name.text());
        if(schemaSegment == null) {
            HexBuffer message = new HexBuffer();
            message.append("Invalid segment name, not found in IDoc type schema, segment name: ");
            message.append(xmlparser.nodeName());
            message.append(".");
            throw new ServiceException(842, message.text());
        }

        schemaSegment.copyLayoutTo(segment);

        reportField(segment.getName(), xmlparser.attribute("XContents"));
        int i = xmlparser.childCount();
        for (int j = 1; j <= i; j++) {
            pathBuffer.setLength(originLength);
            pathBuffer.append("/[");
            pathBuffer.append(j);
            pathBuffer.append("]");
            xmlparser.select(pathBuffer.text());
            name.set(xmlparser.nodeName());
            LayoutNode.normalizeName(name);
            SegmentField field = segment.findField(name.text());
            LayoutNode childSchema;
            // A known field name is never treated as a child segment.
            if(field == null) {
                childSchema = findSchemaSegment(name.text());
            } else {
                childSchema = null;
            }
            if(childSchema == null) {
                if(lengthOf(xmlparser.nodeValue()) > 0) {
                    if(field != null) {
                        field.setValue(xmlparser.nodeValue());
                    } else {
                        segment.addField(name.text(), xmlparser.nodeValue());
                    }
                    reportPair(xmlparser.nodeName(), xmlparser.nodeValue());
                }
            } else {
                LayoutNode child = new LayoutNode();
                childSchema.copyLayoutTo(child);
                parseXmlSegment(xmlparser, pathBuffer.text(), child);
                segment.addChild(child);
            }
        }
        callFunctionJCo(segment.getName());
    }

    private boolean isValidPath(String s) throws ServiceException {
        boolean flag;
        if(lengthOf(s) == 0 || compareText(s, ".") == 0)
            flag = false;
        else {
            LayoutNode segmentnode = findSegment(s);
            if(segmentnode != null) {
                currentSegment = segmentnode;
                xPathBuffer.set(s);
            }
            flag = segmentnode != null;
        }
        return flag;
    }

    private void applyTypeDefaults(String source) {
        ColumnBufferSet columnset = columnSet;
        reportNote(source);
        if(columnset == columnSet) {
            ColumnBufferSet found = columnSetCache.lookup(controlRecord.getIdoctyp(), controlRecord.getCimtyp());
            columnSet = found != null ? found : columnSet;
        }
        segmentIndex = 0;

        // Non-empty defaults of the IDoc type override the parsed control record values.
        ControlRecordDefaults defaults = columnSet.getControlDefaults();
        if(!StringUtil.isEmpty(defaults.getArckey()))
            controlRecord.setArckey(defaults.getArckey());
        if(!StringUtil.isEmpty(defaults.getCimtyp()))
            controlRecord.setCimtyp(defaults.getCimtyp());
        if(!StringUtil.isEmpty(defaults.getCredat()))
            controlRecord.setCredat(defaults.getCredat());
        if(!StringUtil.isEmpty(defaults.getCretim()))
            controlRecord.setCretim(defaults.getCretim());
        if(!StringUtil.isEmpty(defaults.getDirect()))
            controlRecord.setDirect(defaults.getDirect());
        if(!StringUtil.isEmpty(defaults.getDocnum()))
            controlRecord.setDocnum(defaults.getDocnum());
        if(!StringUtil.isEmpty(defaults.getDocrel()))
            controlRecord.setDocrel(defaults.getDocrel());
        if(!StringUtil.isEmpty(defaults.getExprss()))
            controlRecord.setExprss(defaults.getExprss());
        if(!StringUtil.isEmpty(defaults.getIdoctyp()))
            controlRecord.setIdoctyp(defaults.getIdoctyp());
        if(!StringUtil.isEmpty(defaults.getMandt()))
            controlRecord.setMandt(defaults.getMandt());
        if(!StringUtil.isEmpty(defaults.getMescod()))
            controlRecord.setMescod(defaults.getMescod());
        if(!StringUtil.isEmpty(defaults.getMesfct()))
            controlRecord.setMesfct(defaults.getMesfct());
        if(!StringUtil.isEmpty(defaults.getMestyp()))
            controlRecord.setMestyp(defaults.getMestyp());
        if(!StringUtil.isEmpty(defaults.getOutmod()))
            controlRecord.setOutmod(defaults.getOutmod());
        if(!StringUtil.isEmpty(defaults.getRcvlad()))
            controlRecord.setRcvlad(defaults.getRcvlad());
        if(!StringUtil.isEmpty(defaults.getRcvpfc()))
            controlRecord.setRcvpfc(defaults.getRcvpfc());
        if(!StringUtil.isEmpty(defaults.getRcvpor()))
            controlRecord.setRcvpor(defaults.getRcvpor());
        if(!StringUtil.isEmpty(defaults.getRcvprn()))
            controlRecord.setRcvprn(defaults.getRcvprn());
        if(!StringUtil.isEmpty(defaults.getRcvprt()))
            controlRecord.setRcvprt(defaults.getRcvprt());
        if(!StringUtil.isEmpty(defaults.getRcvsad()))
            controlRecord.setRcvsad(defaults.getRcvsad());
        if(!StringUtil.isEmpty(defaults.getRefgrp()))
            controlRecord.setRefgrp(defaults.getRefgrp());
        if(!StringUtil.isEmpty(defaults.getRefint()))
            controlRecord.setRefint(defaults.getRefint());
        if(!StringUtil.isEmpty(defaults.getRefmes()))
            controlRecord.setRefmes(defaults.getRefmes());
        if(!StringUtil.isEmpty(defaults.getSerial()))
            controlRecord.setSerial(defaults.getSerial());
        if(!StringUtil.isEmpty(defaults.getSndlad()))
            controlRecord.setSndlad(defaults.getSndlad());
        if(!StringUtil.isEmpty(defaults.getSndpfc()))
            controlRecord.setSndpfc(defaults.getSndpfc());
        if(!StringUtil.isEmpty(defaults.getSndpor()))
            controlRecord.setSndpor(defaults.getSndpor());
        if(!StringUtil.isEmpty(defaults.getSndprn()))
            controlRecord.setSndprn(defaults.getSndprn());
        if(!StringUtil.isEmpty(defaults.getSndprt()))
            controlRecord.setSndprt(defaults.getSndprt());
        if(!StringUtil.isEmpty(defaults.getSndsad()))
            controlRecord.setSndsad(defaults.getSndsad());
        if(!StringUtil.isEmpty(defaults.getStatus()))
            controlRecord.setStatus(defaults.getStatus());
        if(!StringUtil.isEmpty(defaults.getStd()))
            controlRecord.setStd(defaults.getStd());
        if(!StringUtil.isEmpty(defaults.getStdmes()))
            controlRecord.setStdmes(defaults.getStdmes());
        if(!StringUtil.isEmpty(defaults.getStdvrs()))
            controlRecord.setStdvrs(defaults.getStdvrs());
        if(!StringUtil.isEmpty(defaults.getTabnam()))
            controlRecord.setTabnam(defaults.getTabnam());
        if(!StringUtil.isEmpty(defaults.getTest()))
            controlRecord.setTest(defaults.getTest());
    }

    private LayoutNode findSegment(String s) {
        boolean flag = false;
        HexBuffer hexbuffer = new HexBuffer();

        hexbuffer.append(s);
        // Absolute paths start at the root node, relative ones at the last valid path.
        if(hexbuffer.startsWith("/")) {
            flag = true;
            HexBuffer rooted = new HexBuffer();
            rooted.append("root");
            rooted.append(hexbuffer.text());
            hexbuffer.assign(rooted);
        }
        LayoutNode segmentnode = null;
        if(flag) {
            segmentnode = rootNode;
        } else {
            segmentnode = currentSegment;
        }
        TokenEnumerator tokenenumerator = new TokenEnumerator();
        tokenenumerator.setInput(hexbuffer.text(), hexbuffer.length(), "/");
        boolean hasToken;
        do {
            hasToken = tokenenumerator.nextToken();
            if(!hasToken || segmentnode == null) {
                break;
            } else {
                segmentnode = segmentnode.childFor(tokenenumerator, flag);
            }
        } while (true);
        return segmentnode;
    }

    private void readHeaderBytes() {
        if(inputStream != null)
            try {
                inputStream.mark(0x1001);
                byte header[] = new byte[4096];
                int i = inputStream.read(header, 0, header.length);
                lineBuffer.appendBytes(header, i);
                inputStream.reset();
                return;
            } catch(IOException ioexception) {
                throw new ServiceException(ioexception, 844, ServiceException.messageOf(ioexception));
            }
        if(inputFile.length() > 0) {
            Object obj = null;
            try {
                obj = new FileInputStream(inputFile.getPath());
                byte header[] = new byte[4096];
                int j = ((InputStream) (obj)).read(header, 0, header.length);
                lineBuffer.appendBytes(header, j);
            } catch(IOException ioexception1) {
                throw new ServiceException(ioexception1, 844, ServiceException.messageOf(ioexception1));
            }
            finally {
                if(obj != null)
                    try {
                        ((InputStream) (obj)).close();
                    } catch(Exception exception) {}
            }
            return;
        } else {
            lineBuffer.appendBytes(inputBuffer.getBytes(), inputBuffer.length() <= 4096 ? inputBuffer.length() : 4096);
            return;
        }
    }

    private void detectEncoding(HexBuffer hexbuffer) {
        int i = 0;
        byte header[] = hexbuffer.getBytes();

        // Skip a byte order mark.
        if(hexbuffer.length() >= 3 && header[0] == -17 && header[1] == -69 && header[2] == -65) {
            i = 3;
        } else if(hexbuffer.length() >= 4 && header[0] == 0 && header[1] == 0 && header[2] == -2 && header[3] == -1)
            i = 4;
        else if(hexbuffer.length() >= 4 && header[0] == -1 && header[1] == -2 && header[2] == 0 && header[3] == 0)
            i = 4;
        else if(hexbuffer.length() >= 2 && header[0] == -2 && header[1] == -1)
            i = 2;
        else if(hexbuffer.length() >= 2 && header[0] == -1 && header[1] == -2)
            i = 2;
        // The first non-blank byte decides: '<' means XML, anything else a flat file.
        while(i < hexbuffer.length()) {
            if(header[i] == 0 || header[i] == 32 || header[i] == 9 || header[i] == 13 || header[i] == 10) {
                i++;
                continue;
            }
            if(header[i] == 60)
                detectedFormat = 1;
            else
                detectedFormat = 0;
            break;
        }
    }
}
