/*
 * Parses IDoc data from a stream, a file or a string, as flat lines or as XML, into a tree of
 * LayoutNode records. It reports segments, fields and control records through listener callbacks
 * that are forwarded to the owner. parse() picks or sniffs the format. Flat input runs character
 * by character through addChar and flushLine, where an EDI_DC40 line fills the control record and
 * other lines attach under their parent by segment number. Flat records are reported when the next
 * control record arrives or input ends; XML records are reported while XPathNavigator walks the
 * document. lineBuffer serves format sniffing and line assembly.
 */
package CyvaRix;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Inherits the record store, schema lookup, control record and segment type state from
 * IdocDocument, and implements IdocListener so this object can be handed to the XPathNavigator
 * built in parseXml; each callback only relays to the owner when the owner is itself a listener.
 */
public class IdocParser extends IdocDocument implements IdocListener {

    /**
     * Number of characters fed to addChar during the current flat parse; cleared by resetBuffers
     * and resetState.
     */
    private long charCount;

    /**
     * Requested format: 0 reads flat lines, 1 reads XML, 2 sniffs the first bytes of the input;
     * setImportFormat rejects anything else.
     */
    protected int importFormat;
    /**
     * Format actually used by parse: 0 selects the flat reader and every other value the XML
     * reader, so the initial 2 leads to XML unless importFormat or detectEncoding changes it.
     */
    protected int detectedFormat;

    /**
     * While true, the first flat line must be a control record and XML parsing must locate an IDOC
     * tag; resetState and parse both set it to true.
     */
    private boolean expectControlRecord;

    /**
     * Text set by setInputData, parsed only when no stream and no file name are set.
     */
    private HexBuffer inputBuffer = new HexBuffer();
    /**
     * Input file path; a non-empty path wins over inputBuffer, but a non-null inputStream wins
     * over both.
     */
    private FilePath inputFile = new FilePath();
    /**
     * Holds up to 4096 sniffed header bytes during format detection and afterwards the flat line
     * being assembled; parseInput clears it before reading so header bytes never reach the first
     * flat line.
     */
    private HexBuffer lineBuffer = new HexBuffer();

    /**
     * True once the control record of the current IDoc has been parsed; flushLine clears it when a
     * new EDI_DC40 line starts the next IDoc in the same flat input.
     */
    protected boolean controlRecordFound;

    /**
     * Last path that isValidPath resolved successfully.
     */
    private HexBuffer xPathBuffer = new HexBuffer();

    /**
     * Optional input stream, preferred over file and text; readHeaderBytes relies on its mark and
     * reset to sniff the format without consuming data.
     */
    private BufferedInputStream inputStream = null;

    /**
     * Start node for relative paths in findSegment, moved by every successful isValidPath; null
     * until the first one, so a relative path before that resolves to nothing.
     */
    private LayoutNode currentSegment;

    /**
     * The owner when it implements IdocListener, otherwise null, which turns every callback below
     * into a no-op.
     */
    private IdocListener listener2 = null;

    /**
     * Passes both objects to the IdocDocument constructor and keeps the owner as callback target
     * only if it implements IdocListener. It then resets all parser state, which leaves
     * importFormat at 0, so a new parser reads flat input until told otherwise.
     */
    public IdocParser(Object ownerObject, Object xpathObject) {
        super(ownerObject, xpathObject);
        if (ownerObject instanceof IdocListener) {
            listener2 = (IdocListener)ownerObject;
        }
        resetState();
    }

    /**
     * All listener methods from here on only relay to listener2; the parsing code calls them on
     * this object, so without the null checks an owner that is not a listener would cause a
     * NullPointerException.
     */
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
    public void onSegmentStart(String name, String value) {
        if(listener2 != null)
            listener2.onSegmentStart(name, value);
    }

    @Override
    public void onSegmentEnd(String name) {
        if(listener2 != null)
            listener2.onSegmentEnd(name);
    }

    @Override
    public void onField(String name, String value) {
        if(listener2 != null)
            listener2.onField(name, value);
    }

    @Override
    public void onControlRecord(String note) {
        if(listener2 != null)
            listener2.onControlRecord(note);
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

    /**
     * Called once per IDoc by flat parsing, at each new control record and at the end of input,
     * and once after a whole XML parse.
     */
    @Override
    public void onIdocEnd() {
        if(listener2 != null)
            listener2.onIdocEnd();
    }

    /**
     * Flat parsing calls this once per chunk of up to 10000 characters read from a stream or file,
     * and at every 10000th index of inline text.
     */
    @Override
    public void onProgress() {
        if(listener2 != null)
            listener2.onProgress();
    }

    /**
     * Returns the parser to its constructed state: no stream, no file, no text, flat import,
     * detectedFormat 2, no current path node and no control record found.
     */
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

    /**
     * Resolves the path through isValidPath, which also moves currentSegment on success; empty
     * paths, "." and paths that lead nowhere throw code 845, and any other path returns 0.
     */
    public int checkXPath(String path) {
        if(!isValidPath(path))
            throw new ServiceException(845, "Invalid XPath.");
        else
            return 0;
    }

    /**
     * A non-empty name drops any stream so the file is read next; an empty name leaves an existing
     * stream in place, and without a stream parse falls back to inputBuffer.
     */
    public int setInputFileName(String fileName) {
        inputFile.set(fileName);
        if(inputFile.length() > 0)
            inputStream = null;
        return 0;
    }

    // The IDoc as text, read when no input file is set.
    public int setInputData(String data) {
        // Clearing the file name lets this text take effect, yet a non-null inputStream is still
        // read first.
        inputBuffer.set(data);
        inputFile.clear();
        return 0;
    }

    /**
     * Accepts only 0, 1 or 2 and throws code 840 otherwise; the value is used by the next parse
     * call.
     */
    public int setImportFormat(int val) {
        if(val != 0 && val != 1 && val != 2)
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
            // readHeaderBytes runs after resetBuffers emptied lineBuffer, so detectEncoding sees
            // only the header bytes; the stream is rewound and a file is opened again for the real
            // read, so no data is lost.
            readHeaderBytes();
            detectEncoding(lineBuffer);
        } else {
            detectedFormat = importFormat;
        }
        // Only 0 selects the flat reader: if auto-detection finds no non-blank byte,
        // detectedFormat keeps whatever value it had, 2 after resetState, and the XML reader runs.
        if(detectedFormat == 0) {
            parseInput();
        } else {
            parseXml();
            // The XML reader reports segments while walking and never calls finishParse, so the
            // end of the IDoc is signalled here instead.
            onIdocEnd();
        }
        // Throws code 845 if the root path does not resolve; otherwise it leaves currentSegment on
        // the node it resolves to, so relative paths after a parse start there.
        checkXPath("/");
    }

    /**
     * Clears this class's parser state before delegating, so inputs and formats set earlier do not
     * survive a reset; the result is whatever the IdocDocument reset returns.
     */
    @Override
    public int reset(boolean flag) throws ServiceException {
        resetState();
        return super.reset(flag);
    }

    /**
     * Clears only per-parse results and keeps the input source and formats, so parse can be called
     * again without setting up the input anew.
     */
    private void resetBuffers() {
        clearRecords();
        lineBuffer.clear();
        charCount = 0L;
        controlRecordFound = false;
    }

    /**
     * Chooses the flat input source in the order stream, file, text, and leaves lineBuffer empty
     * afterwards.
     */
    private void parseInput() {
        if(inputStream != null) {
            // Sniffed header bytes may still be in lineBuffer; they must be dropped, or they would
            // be prepended to the first line.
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

    /**
     * Parses the whole text as flat input and finishes it, so the last line is flushed and the
     * records are reported.
     */
    private void parseBuffer(HexBuffer hexbuffer) {
        parseBufferChars(hexbuffer, true);
    }

    /**
     * Feeds each character to addChar and calls onProgress at indices 0, 10000, 20000 and so on,
     * so 25000 characters give three calls; when flag is false the final line stays in lineBuffer
     * and nothing is reported.
     */
    private void parseBufferChars(HexBuffer hexbuffer, boolean flag) {
        // Empty text throws code 843 before any character is read.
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

    /**
     * Decodes the stream with the document's encoding in chunks of 10000 characters and feeds
     * every character to addChar; this method does not close the stream.
     */
    private void parseStream() {
        if(inputStream == null)
            throw new ServiceException(844, "InputStream is null.");

        try {
            // An unknown encoding name raises UnsupportedEncodingException, which is rethrown as
            // code 844 like any read error.
            InputStreamReader inputstreamreader = new InputStreamReader(inputStream, encoding.getText());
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

            // Needed because the last line may have no line break and would otherwise stay in
            // lineBuffer unreported.
            finishParse();
        } catch(UnsupportedEncodingException unsupportedencodingexception) {
            throw new ServiceException(unsupportedencodingexception, 844, ServiceException.messageOf(unsupportedencodingexception));
        } catch(IOException ioexception) {
            throw new ServiceException(ioexception, 844, ServiceException.messageOf(ioexception));
        }
    }

    /**
     * Performs the same chunked flat read as parseStream, but opens the file through
     * ReaderUtil.openReader with the document's encoding. It always closes the reader and ignores
     * close errors; a missing file throws code 844.
     */
    private void parseFile() {
        BufferedReader bufferedreader = null;

        try {
            bufferedreader = ReaderUtil.openReader(new FileInputStream(inputFile.getPath()), encoding.getText());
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

    /**
     * Both CR and LF end a line, so CRLF calls flushLine twice; the second call sees an empty
     * buffer and does nothing, which also skips blank lines.
     */
    private void addChar(char c) {
        if(c != '\r' && c != '\n')
            lineBuffer.append(c);
        else
            flushLine();
    }

    /**
     * The last line must be flushed before processSegments so that its record is part of the
     * reported tree.
     */
    private void finishParse() {
        flushLine();
        processSegments();
        onIdocEnd();
    }

    /**
     * Handles one complete flat line; empty lines are ignored.
     */
    private void flushLine() {
        if(lineBuffer.length() > 0) {
            // A new control record closes the IDoc collected so far.
            if(controlRecordFound && lineBuffer.startsWith("EDI_DC40")) {
                processSegments();
                onIdocEnd();
                clearRecords();
                controlRecordFound = false;
            }
            // At the start of each IDoc the line must be a control record, which
            // parseControlRecord enforces by throwing code 842; every later line is a data record.
            // For lines EDI_DC40 A, E1X, EDI_DC40 B, E1Y, the first IDoc is reported when the
            // third line arrives and the second one by finishParse.
            if(expectControlRecord) {
                if(!controlRecordFound)
                    parseControlRecord();
                else
                    parseControlLine();
            } else if(lineBuffer.startsWith("EDI_DC40"))
                parseControlRecord();
            else
                parseControlLine();
            // Clears the consumed line so addChar starts the next one from column 0.
            lineBuffer.clear();
        }
    }

    /**
     * Turns one data line into a copy of its schema record and places it in the record tree; it
     * throws code 842 when no control record precedes it or when the segment name is not in the
     * schema.
     */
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
        // The line was padded to 63 columns so every slice stays in range. The header holds 30
        // columns for the name, then 3, 16, 6, 6 and 2, so offsets run 0, 30, 33, 49, 55, 61 and
        // end at 63; each slice is trimmed.
        extractField(0, 30, segmentName);
        extractField(30, 3, client);
        extractField(33, 16, docNumber);
        extractField(49, 6, segmentNumber);
        extractField(55, 6, parentNumber);
        extractField(61, 2, hierarchyLevel);
        // The data part is everything after column 63, untrimmed, so alignRecord receives the
        // field area with its positions intact; a short line leaves it empty.
        segmentData.set(lineBuffer.getText());
        segmentData.removeFirst(63);

        LayoutNode segment = resolveRecord(segmentName.getText());

        if(segment == null) {
            HexBuffer message = new HexBuffer();
            message.append("Invalid segment name, not found in IDoc type schema, segment name: ");
            message.append(segmentName.getText());
            message.append(".");
            throw new ServiceException(842, message.getText());
        }

        // A fresh node takes the schema definition, so each line gets its own record; it keeps the
        // full raw line and its segment number.
        LayoutNode newsegment = new LayoutNode();
        segment.copyTo(newsegment);
        newsegment.setSource(lineBuffer.getText());
        newsegment.setMask(segmentNumber.getText());
        newsegment.alignRecord(segmentData);
        // Parent number 000000 marks a top-level record; a parent number that findRecord cannot
        // match also falls back to top level instead of failing.
        if(parentNumber.contentEquals("000000"))
            addRecord(newsegment);
        else {
            LayoutNode parent = findRecord(parentNumber.getText());
            if(parent == null)
                addRecord(newsegment);
            else
                parent.addChild(newsegment);
        }
    }

    /**
     * Reads a fixed-width control line that must start with EDI_DC40; otherwise code 842 is
     * thrown.
     */
    private void parseControlRecord() {
        if(lineBuffer.startsWith("EDI_DC40")) {
            int i = lineBuffer.length();
            // Pads to 524 columns, the end of the last slice (504 + 20): a 500-character line gets
            // 24 spaces, while a line of 524 characters or more is left as is.
            while(i++ < 524)
                lineBuffer.append(' ');
            HexBuffer hexbuffer = new HexBuffer();
            // Each extractField call overwrites hexbuffer with one trimmed slice, so a single
            // buffer serves every column in turn.
            extractField(0, 10, hexbuffer);
            controlRecord.setTabnam(hexbuffer.getText());
            extractField(10, 3, hexbuffer);
            controlRecord.setMandt(hexbuffer.getText());
            extractField(13, 16, hexbuffer);
            controlRecord.setDocnum(hexbuffer.getText());
            extractField(29, 4, hexbuffer);
            controlRecord.setDocrel(hexbuffer.getText());
            extractField(33, 2, hexbuffer);
            controlRecord.setStatus(hexbuffer.getText());
            extractField(35, 1, hexbuffer);
            controlRecord.setDirect(hexbuffer.getText());
            extractField(36, 1, hexbuffer);
            controlRecord.setOutmod(hexbuffer.getText());
            extractField(37, 1, hexbuffer);
            controlRecord.setExprss(hexbuffer.getText());
            extractField(38, 1, hexbuffer);
            controlRecord.setTest(hexbuffer.getText());
            extractField(39, 30, hexbuffer);
            controlRecord.setIdoctyp(hexbuffer.getText());
            extractField(69, 30, hexbuffer);
            controlRecord.setCimtyp(hexbuffer.getText());
            extractField(99, 30, hexbuffer);
            controlRecord.setMestyp(hexbuffer.getText());
            extractField(129, 3, hexbuffer);
            controlRecord.setMescod(hexbuffer.getText());
            extractField(132, 3, hexbuffer);
            controlRecord.setMesfct(hexbuffer.getText());
            extractField(135, 1, hexbuffer);
            controlRecord.setStd(hexbuffer.getText());
            extractField(136, 6, hexbuffer);
            controlRecord.setStdvrs(hexbuffer.getText());
            extractField(142, 6, hexbuffer);
            controlRecord.setStdmes(hexbuffer.getText());
            extractField(148, 10, hexbuffer);
            controlRecord.setSndpor(hexbuffer.getText());
            extractField(158, 2, hexbuffer);
            controlRecord.setSndprt(hexbuffer.getText());
            extractField(160, 2, hexbuffer);
            controlRecord.setSndpfc(hexbuffer.getText());
            extractField(162, 10, hexbuffer);
            controlRecord.setSndprn(hexbuffer.getText());
            extractField(172, 21, hexbuffer);
            controlRecord.setSndsad(hexbuffer.getText());
            extractField(193, 70, hexbuffer);
            controlRecord.setSndlad(hexbuffer.getText());
            extractField(263, 10, hexbuffer);
            controlRecord.setRcvpor(hexbuffer.getText());
            extractField(273, 2, hexbuffer);
            controlRecord.setRcvprt(hexbuffer.getText());
            extractField(275, 2, hexbuffer);
            controlRecord.setRcvpfc(hexbuffer.getText());
            extractField(277, 10, hexbuffer);
            controlRecord.setRcvprn(hexbuffer.getText());
            extractField(287, 21, hexbuffer);
            controlRecord.setRcvsad(hexbuffer.getText());
            extractField(308, 70, hexbuffer);
            controlRecord.setRcvlad(hexbuffer.getText());
            extractField(378, 8, hexbuffer);
            controlRecord.setCredat(hexbuffer.getText());
            extractField(386, 6, hexbuffer);
            controlRecord.setCretim(hexbuffer.getText());
            extractField(392, 14, hexbuffer);
            controlRecord.setRefint(hexbuffer.getText());
            extractField(406, 14, hexbuffer);
            controlRecord.setRefgrp(hexbuffer.getText());
            extractField(420, 14, hexbuffer);
            controlRecord.setRefmes(hexbuffer.getText());
            extractField(434, 70, hexbuffer);
            controlRecord.setArckey(hexbuffer.getText());
            extractField(504, 20, hexbuffer);
            controlRecord.setSerial(hexbuffer.getText());

            // Runs with the padded raw line after all columns are set, so the type lookup inside
            // sees this line's IDOCTYP and CIMTYP; controlRecordFound is set only afterwards.
            applyTypeDefaults(lineBuffer.getText());
            controlRecordFound = true;
        } else
            throw new ServiceException(842, "Parse failed: Control record line should start with EDI_DC40.");
    }

    /**
     * Copies the whole line, keeps the j characters starting at column i and trims them; callers
     * pad lineBuffer first so that i + j stays within its length. For i = 30 and j = 3, the result
     * is columns 30 to 32.
     */
    private void extractField(int i, int j, HexBuffer hexbuffer) {
        hexbuffer.set(lineBuffer.getText());
        hexbuffer.crop(i, i + j);
        hexbuffer.trim();
    }

    /**
     * Reports the top-level records in list order; writeSegment reaches their children.
     */
    private void processSegments() {
        int i = 0;
        do {
            if(i >= recordCount())
                break;
            LayoutNode segment = getRecord(i);
            writeSegment(segment);
            i++;
        } while(true);
    }

    /**
     * Reports one record depth-first: a start event with its raw contents, then its non-empty
     * fields, then each child the same way, then an end event. For P holding child C, the order is
     * start P, P fields, start C, C fields, end C, end P. segmentIndex is set from the type name
     * before the start event and is overwritten by each child's call.
     */
    private void writeSegment(LayoutNode segment) {
        segmentIndex = indexOfSegmentType(segment.getName());
        onSegmentStart(segment.getName(), segment.getContents());
        Vector vector = segment.getFields();
        int i = 0;
        do {
            if(i >= vector.size())
                break;
            SegmentField field = (SegmentField)vector.get(i);
            if(stringLength(field.getValue()) != 0) {
                onField(field.getName(), field.getValue());
            }
            i++;
        } while(true);
        i = 0;
        do {
            if(i >= segment.getChildCount())
                break;
            writeSegment(segment.getChild(i));
            i++;
        } while(true);
        onSegmentEnd(segment.getName());
    }

    /**
     * Creates a fresh XPathNavigator bound to this object and reads XML from stream, file or text
     * in the same order as the flat reader; records are reported while they are read, not through
     * processSegments.
     */
    private void parseXml() {
        XPathNavigator xmlparser = new XPathNavigator(null, this);
        xmlparser.setOption("ResolveXPathOnSet=true");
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

    /**
     * When the format was sniffed, the stream was rewound, so load sees the whole document; a null
     * stream throws code 844.
     */
    private void parseXmlStream(XPathNavigator xmlparser) {
        if(inputStream == null)
            throw new ServiceException(844, "InputStream is null.");
        xmlparser.load(inputStream);
        parseXmlNode(xmlparser);
    }

    private void parseXmlFile(XPathNavigator xmlparser) {
        xmlparser.loadFile(inputFile.getPath());
        parseXmlNode(xmlparser);
    }

    private void parseXmlText(XPathNavigator xmlparser, HexBuffer hexbuffer) {
        xmlparser.load(hexbuffer.getText());
        parseXmlNode(xmlparser);
    }

    /**
     * Moves to the document root and asks IdocXmlHelper.findTag for an IDOC element below it,
     * which writes its path into hexbuffer; callers treat an empty result as not found.
     */
    private void parseXmlRoot(XPathNavigator xmlparser, HexBuffer hexbuffer) {
        HexBuffer rootPath = new HexBuffer();
        xmlparser.setPath("/");
        rootPath.set(xmlparser.getPath());
        IdocXmlHelper.findTag(xmlparser, "IDOC", rootPath.getText(), hexbuffer);
    }

    /**
     * parse always sets expectControlRecord, so parsing takes the strict branch, which requires an
     * IDOC tag; parseXmlElement also accepts a root that is itself EDI_DC40 or a segment.
     */
    private void parseXmlNode(XPathNavigator xmlparser) {
        if(expectControlRecord)
            parseXmlChildren(xmlparser, "");
        else
            parseXmlElement(xmlparser);
    }

    /**
     * With an IDOC tag, its children are read as usual; without one, the document root is handled
     * alone, either as the control record or as one segment added as a top-level record.
     */
    private void parseXmlElement(XPathNavigator xmlparser) {
        HexBuffer xpath = new HexBuffer();
        parseXmlRoot(xmlparser, xpath);
        if(xpath.length() > 0) {
            parseXmlChildren(xmlparser, xpath.getText());
        } else {
            LayoutNode segment;
            xpath.set("/");
            xmlparser.setPath(xpath.getText());
            if(compareStrings(xmlparser.getNodeName(), "EDI_DC40") == 0) {
                xpath.append("EDI_DC40");
                parseIdocElement(xmlparser, xpath.getText());
            } else {
                segment = new LayoutNode();
                xpath.append(xmlparser.getNodeName());
                parseXmlSegment(xmlparser, xpath.getText(), segment);
                addRecord(segment);
            }
        }
    }

    /**
     * Walks the children of the IDOC element, or of xpath when one is given, by 1-based position;
     * an EDI_DC40 child fills the control record and every other child becomes a top-level record.
     * With no xpath and no IDOC tag, it throws code 842.
     */
    private void parseXmlChildren(XPathNavigator xmlparser, String xpath) {
        HexBuffer pathBuffer = new HexBuffer();
        HexBuffer nodeName;

        if(stringLength(xpath) == 0) {
            parseXmlRoot(xmlparser, pathBuffer);
            if(pathBuffer.length() == 0) {
                throw new ServiceException(842, "Invalid IDOC data, can't find IDOC xml tag.");
            }
        } else {
            pathBuffer.set(xpath);
        }
        // i is the base path length; truncating to it before each step turns base into base/[1],
        // base/[2] and so on, instead of nesting the indices.
        int i = pathBuffer.length();
        xmlparser.setPath(pathBuffer.getText());
        int j = xmlparser.getChildCount();
        for(int k = 1; k <= j; k++) {
            nodeName = new HexBuffer();
            pathBuffer.truncate(i);
            pathBuffer.append("/[");
            pathBuffer.append(k);
            pathBuffer.append("]");
            xmlparser.setPath(pathBuffer.getText());
            nodeName.set(xmlparser.getNodeName());
            if(nodeName.equalsIgnoreCase("EDI_DC40")) {
                parseIdocElement(xmlparser, pathBuffer.getText());
            } else {
                LayoutNode segment = new LayoutNode();
                parseXmlSegment(xmlparser, pathBuffer.getText(), segment);
                addRecord(segment);
            }
        }
    }

    /**
     * Copies each child element of the control element into controlRecord by tag name, then hands
     * the element's contents to applyTypeDefaults and marks the control record as found.
     */
    private void parseIdocElement(XPathNavigator xmlparser, String xpath) {
        HexBuffer pathBuffer = new HexBuffer();

        pathBuffer.set(xpath);
        xmlparser.setPath(pathBuffer.getText());
        int j = pathBuffer.length();
        int l = xmlparser.getChildCount();
        for(int i1 = 1; i1 <= l; i1++) {
            pathBuffer.truncate(j);
            pathBuffer.append("/[");
            pathBuffer.append(i1);
            pathBuffer.append("]");
            xmlparser.setPath(pathBuffer.getText());
            setControlField(xmlparser.getNodeName(), xmlparser.getValue());
        }

        // Returns to the control element itself so that IdocXmlHelper.contents reads the whole
        // element, not its last child.
        pathBuffer.truncate(j);
        xmlparser.setPath(pathBuffer.getText());
        applyTypeDefaults(IdocXmlHelper.contents(xmlparser));
        controlRecordFound = true;
    }

    /**
     * Maps a control record tag name to its setter; the first matching name wins and unknown names
     * are ignored, so extra tags cause no error.
     */
    private void setControlField(String name, String value) {
        if(compareStrings(name, "TABNAM") == 0)
            controlRecord.setTabnam(value);
        else
        if(compareStrings(name, "MANDT") == 0)
            controlRecord.setMandt(value);
        else
        if(compareStrings(name, "DOCNUM") == 0)
            controlRecord.setDocnum(value);
        else
        if(compareStrings(name, "DOCREL") == 0)
            controlRecord.setDocrel(value);
        else
        if(compareStrings(name, "STATUS") == 0)
            controlRecord.setStatus(value);
        else
        if(compareStrings(name, "DIRECT") == 0)
            controlRecord.setDirect(value);
        else
        if(compareStrings(name, "OUTMOD") == 0)
            controlRecord.setOutmod(value);
        else
        if(compareStrings(name, "EXPRSS") == 0)
            controlRecord.setExprss(value);
        else
        if(compareStrings(name, "TEST") == 0)
            controlRecord.setTest(value);
        else
        if(compareStrings(name, "IDOCTYP") == 0)
            controlRecord.setIdoctyp(value);
        else
        if(compareStrings(name, "CIMTYP") == 0)
            controlRecord.setCimtyp(value);
        else
        if(compareStrings(name, "MESTYP") == 0)
            controlRecord.setMestyp(value);
        else
        if(compareStrings(name, "MESCOD") == 0)
            controlRecord.setMescod(value);
        else
        if(compareStrings(name, "MESFCT") == 0)
            controlRecord.setMesfct(value);
        else
        if(compareStrings(name, "STD") == 0)
            controlRecord.setStd(value);
        else
        if(compareStrings(name, "STDVRS") == 0)
            controlRecord.setStdvrs(value);
        else
        if(compareStrings(name, "STDMES") == 0)
            controlRecord.setStdmes(value);
        else
        if(compareStrings(name, "SNDPOR") == 0)
            controlRecord.setSndpor(value);
        else
        if(compareStrings(name, "SNDPRT") == 0)
            controlRecord.setSndprt(value);
        else
        if(compareStrings(name, "SNDPFC") == 0)
            controlRecord.setSndpfc(value);
        else
        if(compareStrings(name, "SNDPRN") == 0)
            controlRecord.setSndprn(value);
        else
        if(compareStrings(name, "SNDSAD") == 0)
            controlRecord.setSndsad(value);
        else
        if(compareStrings(name, "SNDLAD") == 0)
            controlRecord.setSndlad(value);
        else
        if(compareStrings(name, "RCVPOR") == 0)
            controlRecord.setRcvpor(value);
        else
        if(compareStrings(name, "RCVPRT") == 0)
            controlRecord.setRcvprt(value);
        else
        if(compareStrings(name, "RCVPFC") == 0)
            controlRecord.setRcvpfc(value);
        else
        if(compareStrings(name, "RCVPRN") == 0)
            controlRecord.setRcvprn(value);
        else
        if(compareStrings(name, "RCVSAD") == 0)
            controlRecord.setRcvsad(value);
        else
        if(compareStrings(name, "RCVLAD") == 0)
            controlRecord.setRcvlad(value);
        else
        if(compareStrings(name, "CREDAT") == 0)
            controlRecord.setCredat(value);
        else
        if(compareStrings(name, "CRETIM") == 0)
            controlRecord.setCretim(value);
        else
        if(compareStrings(name, "REFINT") == 0)
            controlRecord.setRefint(value);
        else
        if(compareStrings(name, "REFGRP") == 0)
            controlRecord.setRefgrp(value);
        else
        if(compareStrings(name, "REFMES") == 0)
            controlRecord.setRefmes(value);
        else
        if(compareStrings(name, "ARCKEY") == 0)
            controlRecord.setArckey(value);
        else
        if(compareStrings(name, "SERIAL") == 0)
            controlRecord.setSerial(value);
    }

    /**
     * Fills segment from its schema record and the element's children, recursing for nested
     * segments and reporting start, fields and end as it goes. It throws code 842 if no control
     * record came first or if the name is not in the schema.
     */
    private void parseXmlSegment(XPathNavigator xmlparser, String xpath, LayoutNode segment) {
        if(expectControlRecord && !controlRecordFound)
            throw new ServiceException(842, "Control Record not found at the first xml node.");

        HexBuffer pathBuffer = new HexBuffer();
        int originLength = stringLength(xpath);
        HexBuffer name = new HexBuffer();

        pathBuffer.set(xpath);
        xmlparser.setPath(pathBuffer.getText());
        name.set(xmlparser.getNodeName());
        // The element name is normalized before lookup, while the error message and onField keep
        // the raw node name.
        LayoutNode.normalizeName(name);
        LayoutNode schemaSegment = resolveRecord(name.getText());
        if(schemaSegment == null) {
            HexBuffer message = new HexBuffer();
            message.append("Invalid segment name, not found in IDoc type schema, segment name: ");
            message.append(xmlparser.getNodeName());
            message.append(".");
            throw new ServiceException(842, message.getText());
        }

        schemaSegment.copyTo(segment);

        // The start event comes before the child loop, so the events for nested segments appear
        // between this segment's start and end.
        onSegmentStart(segment.getName(), IdocXmlHelper.contents(xmlparser));
        int i = xmlparser.getChildCount();
        for (int j = 1; j <= i; j++) {
            // originLength equals the length of xpath, so each step builds xpath/[j]; the
            // recursive call gets that path and computes its own base.
            pathBuffer.truncate(originLength);
            pathBuffer.append("/[");
            pathBuffer.append(j);
            pathBuffer.append("]");
            xmlparser.setPath(pathBuffer.getText());
            name.set(xmlparser.getNodeName());
            LayoutNode.normalizeName(name);
            SegmentField field = segment.findField(name.getText());
            LayoutNode childSchema;
            // A known field name is never treated as a child segment.
            if(field == null) {
                childSchema = resolveRecord(name.getText());
            } else {
                childSchema = null;
            }
            // A child that is neither a known field nor a schema segment becomes a new field
            // through addField, and an element with an empty value is skipped along with its
            // event. In a segment with field A, <A>1</A> sets A, <Z>2</Z> with Z unknown to the
            // schema adds Z, and <A/> changes nothing.
            if(childSchema == null) {
                if(stringLength(xmlparser.getValue()) > 0) {
                    if(field != null) {
                        field.setValue(xmlparser.getValue());
                    } else {
                        segment.addField(name.getText(), xmlparser.getValue());
                    }
                    onField(xmlparser.getNodeName(), xmlparser.getValue());
                }
            } else {
                LayoutNode child = new LayoutNode();
                childSchema.copyTo(child);
                parseXmlSegment(xmlparser, pathBuffer.getText(), child);
                segment.addChild(child);
            }
        }
        onSegmentEnd(segment.getName());
    }

    /**
     * Rejects empty and "." paths; on success it also moves currentSegment and records the path,
     * while a failure leaves both unchanged.
     */
    private boolean isValidPath(String s) throws ServiceException {
        boolean flag;
        if(stringLength(s) == 0 || compareStrings(s, ".") == 0)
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

    /**
     * Reports the control record, then chooses the segment types and applies the type's control
     * defaults.
     */
    private void applyTypeDefaults(String source) {
        SegmentTypeList columnset = segmentTypes;
        onControlRecord(source);
        // If the owner replaced segmentTypes inside onControlRecord, that choice is kept;
        // otherwise the types are looked up by the parsed IDOCTYP and CIMTYP, before any default
        // below replaces them, and the old ones are kept when the lookup returns null.
        if(columnset == segmentTypes) {
            SegmentTypeList found = segmentFactory.lookup(controlRecord.getIdoctyp(), controlRecord.getCimtyp());
            segmentTypes = found != null ? found : segmentTypes;
        }
        segmentIndex = 0;

        // Non-empty defaults of the IDoc type override the parsed control record values.
        ColumnBufferSet defaults = segmentTypes.getControlDefaults();
        // An empty default keeps the parsed value; for example, an empty MANDT default keeps the
        // client read from columns 10 to 12 of a flat control line.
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

    /**
     * Prefixes an absolute path with root, so /E1A/E1B becomes root/E1A/E1B and / becomes root/.
     * The text is split on / and the shared enumerator is handed to selectNode together with the
     * absolute flag. The walk stops when the tokens run out or a step yields null, and the node
     * reached is returned.
     */
    private LayoutNode findSegment(String s) {
        boolean flag = false;
        HexBuffer hexbuffer = new HexBuffer();

        hexbuffer.append(s);
        // Absolute paths start at the root node, relative ones at the last valid path.
        if(hexbuffer.startsWith("/")) {
            flag = true;
            HexBuffer rooted = new HexBuffer();
            rooted.append("root");
            rooted.append(hexbuffer.getText());
            hexbuffer.assign(rooted);
        }
        LayoutNode segmentnode = null;
        if(flag) {
            segmentnode = root;
        } else {
            segmentnode = currentSegment;
        }
        TokenEnumerator tokenenumerator = new TokenEnumerator();
        tokenenumerator.setSource(hexbuffer.getText(), hexbuffer.length(), "/");
        boolean hasToken;
        do {
            hasToken = tokenenumerator.hasMoreTokens();
            if(!hasToken || segmentnode == null) {
                break;
            } else {
                segmentnode = segmentnode.selectNode(tokenenumerator, flag);
            }
        } while (true);
        return segmentnode;
    }

    /**
     * Copies up to 4096 leading bytes of the input into lineBuffer without consuming the input. A
     * stream is marked and reset, a file is opened separately and closed, and text contributes its
     * first min(length, 4096) bytes. Read errors throw code 844.
     */
    private void readHeaderBytes() {
        if(inputStream != null)
            try {
                // The mark limit of 0x1001 (4097) is larger than the 4096 bytes read, so the reset
                // stays valid; a read may return fewer bytes, and only those are appended.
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
            // A 300-character text gives 300 bytes, and a 10000-character text gives 4096.
            lineBuffer.appendBytes(inputBuffer.getBytes(), inputBuffer.length() <= 4096 ? inputBuffer.length() : 4096);
            return;
        }
    }

    /**
     * Sets detectedFormat from the header bytes. Bytes are signed, so the marks appear negative:
     * -17, -69, -65 is EF BB BF, the UTF-8 mark, and the 4-byte UTF-32 marks are tested before the
     * 2-byte UTF-16 marks that share their first bytes. A header with no non-blank byte leaves
     * detectedFormat unchanged.
     */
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
            // NUL, space, tab, CR and LF bytes are skipped, so UTF-16 or UTF-32 text is judged by
            // its first non-zero byte: 00 3C, a UTF-16BE '<', gives XML.
            if(header[i] == 0 || header[i] == 32 || header[i] == 9 || header[i] == 13 || header[i] == 10) {
                i++;
                continue;
            }
            // After a UTF-8 mark followed by a space, a line feed and <IDOC, i moves from 3 past
            // the space and line feed to 5, finds '<' and sets 1.
            if(header[i] == 60)
                detectedFormat = 1;
            else
                detectedFormat = 0;
            break;
        }
    }
}
