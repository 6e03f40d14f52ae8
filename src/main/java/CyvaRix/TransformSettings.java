/*
 * Holds the option flags and counters of a transform component and answers named options.
 * getOption reads or sets LogLevel and the whitespace, line-ending and progress-event flags, and
 * stores TransformOptions. For Transform, it runs the given value through a TransformWriter set up
 * from TransformOptions. reset restores the defaults and registers this object as option handler;
 * the constructor calls it once. transformOptions and transformResult are inherited fields that
 * getOption shares with parseTransformOptions.
 */
package CyvaRix;

class TransformSettings extends ComponentBase implements TransformCallbacks {
    protected boolean preserveWhitespace;
    protected boolean normalizeLineEndings;
    protected boolean readFromProgressEvent;
    protected boolean trimValues;
    protected boolean writeToProgressEvent;
    protected boolean quoteValues;
    protected int logLevel;
    protected long offset;
    protected int rowIndex, position, count;

    /**
     * Empty here; writeTextIfLevel is its only caller in this class.
     */
    public void writeText(String value) {
    }

    /**
     * Empty here; readChunkAt forwards to it with the stored offset.
     */
    public void readChunk(long position, int rowsRetrieved, int rowsRequested, boolean[] nullFlags) {
    }

    public boolean isPreserveWhitespace() {
        return preserveWhitespace;
    }

    public void setPreserveWhitespace(boolean value) {
        preserveWhitespace = value;
    }

    public boolean isNormalizeLineEndings() {
        return normalizeLineEndings;
    }

    public void setNormalizeLineEndings(boolean value) {
        normalizeLineEndings = value;
    }

    @Override
    public boolean isReadFromProgressEvent() {
        return readFromProgressEvent;
    }

    public void setReadFromProgressEvent(boolean value) {
        readFromProgressEvent = value;
    }

    @Override
    public boolean isWriteToProgressEvent() {
        return writeToProgressEvent;
    }

    public void setWriteToProgressEvent(boolean value) {
        writeToProgressEvent = value;
    }

    @Override
    public boolean isTrimValues() {
        return trimValues;
    }

    @Override
    public void setTrimValues(boolean value) {
        trimValues = value;
    }

    @Override
    public boolean isQuoteValues() {
        return quoteValues;
    }

    @Override
    public void setQuoteValues(boolean value) {
        quoteValues = value;
    }

    @Override
    public int getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(int value) {
        logLevel = value;
    }

    @Override
    public void writeTextIfLevel(String text, int level) {
        // Levels at or below logLevel pass. With the default of 1, levels 0 and 1 are written and
        // level 2 is dropped.
        if (level <= logLevel) {
            writeText(text);
        }
    }

    @Override
    public void readChunkAt(int count, int requested, boolean[] nullFlags) {
        // The count parameter hides the count field, which stays unchanged; only rowIndex is
        // updated, then passed on as rowsRetrieved.
        rowIndex = count;
        readChunk(offset, rowIndex, requested, nullFlags);
    }

    @Override
    public void appendText(String text) {
        appendToBuffer(text);
    }

    @Override
    public String getText() {
        return getBufferText();
    }

    @Override
    public void writeRaw(String text) {
        writeToBuffer(text);
    }

    private void writeTransformed(String value, String type, String format, String trim, StringHolder valueRef) {
        writeTransformedValue(value, type, format, trim, valueRef);
    }

    public void writeTransformedValue(String value, String type, String format, String trim, StringHolder valueRef) {
        boolean isPlainText;
        int fieldIndex = 0;
        // Short values with no '<' found from position 0 are added as plain text. Longer values,
        // or any containing '<', are added raw. Either way the writer's output ends up in
        // valueRef.
        isPlainText = (textLength(value) < 256) && (indexOf(value, "<", fieldIndex) < 0);

        TransformWriter xmlWriter = new TransformWriter();
        xmlWriter.configure(type, format, preserveWhitespace, normalizeLineEndings, trim);
        if (isPlainText) {
            xmlWriter.addText(value);
        } else {
            xmlWriter.addRaw(value, true);
        }
        valueRef.set(xmlWriter.getOutput());
    }

    @Override
    public void reset() {
        super.reset();

        // normalizeLineEndings is the only flag reset to true; logLevel goes back to 1 and offset
        // and all counters go to 0.
        preserveWhitespace = false;
        normalizeLineEndings = true;
        readFromProgressEvent = false;
        writeToProgressEvent = false;
        quoteValues = false;
        trimValues = false;
        logLevel = 1;
        offset = 0L;
        rowIndex = 0;
        position = 0;
        count = 0;

        setOptionHandler(this);
    }

    /**
     * Splits TransformOptions on commas into type, format and trim. For example, 'a,b' sets type a
     * and format b and leaves trim alone. Type and format are cleared first, but trim is not. A
     * split with no tokens throws ServiceException 602.
     */
    private void parseTransformOptions(StringHolder type, StringHolder format, StringHolder trim) {
        TokenList tokens = new TokenList();

        // clear the output holders
        type.clear();
        format.clear();

        split(transformOptions.get(), ",", tokens);
        if (tokens.size() == 0) {
            throw new ServiceException(602, "Transform type must not be empty");
        }

        type.set(tokens.get(0));
        if (tokens.size() > 1) {
            format.set(tokens.get(1));
        }
        if (tokens.size() > 2) {
            trim.set(tokens.get(2));
        }
    }

    public TransformSettings(Object owner, Object host) {
        super(owner, host);
        // A ServiceException from reset is ignored, so the object keeps whatever reset had set
        // before the failure.
        try {
            reset();
        } catch (ServiceException e) {
        }
    }

    @Override
    protected String getOption(ConfigLine opt) throws ServiceException {
        // Only the value form transforms anything. TransformOptions is parsed again on each call,
        // and the type name is resolved before the option's value is transformed into
        // transformResult. The second empty-type check catches a parsed first token of length 0.
        if (opt.matchesName("Transform") && !opt.isFlag()) {

            StringHolder type = new StringHolder();
            StringHolder format = new StringHolder();
            StringHolder trim = new StringHolder();

            parseTransformOptions(type, format, trim);

            if (type.length() == 0) {
                throw new ServiceException(602, "Transform type must not be empty");
            }

            resolveTransformName(type.get(), type);
            writeTransformed(opt.getValue(), type.get(), format.get(), trim.get(), transformResult);

            return transformResult.get();
        } else if (opt.matchesName("TransformOptions")) {
            // The flag form returns the stored options; the value form stores them and answers
            // with an empty string.
            if (opt.isFlag()) {
                return transformOptions.get();
            } else {
                transformOptions.set(opt.getValue());
                return "";
            }
        } else if (opt.matchesName("LogLevel")) {
            // Each property branch below works the same way: the flag form returns the current
            // value as text, and the value form sets it and falls through to the empty answer.
            // Names not handled here go to the base class.
            if (opt.isFlag()) {
                return "" + getLogLevel();
            }
            setLogLevel(opt.asInt());
        } else if (opt.matchesName("PreserveWhitespace")) {
            if (opt.isFlag()) {
                return "" + isPreserveWhitespace();
            }
            setPreserveWhitespace(opt.asBoolean());
        } else if (opt.matchesName("NormalizeLineEndings")) {
            if (opt.isFlag()) {
                return "" + isNormalizeLineEndings();
            }
            setNormalizeLineEndings(opt.asBoolean());
        } else if (opt.matchesName("ReadFromProgressEvent")) {
            if (opt.isFlag()) {
                return "" + isReadFromProgressEvent();
            }
            setReadFromProgressEvent(opt.asBoolean());
        } else if (opt.matchesName("WriteToProgressEvent")) {
            if (opt.isFlag()) {
                return "" + isWriteToProgressEvent();
            }
            setWriteToProgressEvent(opt.asBoolean());
        } else {
            return super.getOption(opt);
        }

        // Reached only by the setter branches, which answer with an empty string.
        return "";
    }

}
