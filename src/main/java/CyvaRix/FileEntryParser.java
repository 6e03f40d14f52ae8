/*
 * Parses file listing entries: a header text names the fields, and each value line is matched to
 * those names by position. setText splits the header on spaces and semicolons; parseValues then
 * walks the header tokens and the value tokens side by side, keeping the filename, filetime and
 * filesize fields. setText must have been called before parseValues, which the constructor
 * ensures.
 */
package CyvaRix;

import java.util.StringTokenizer;
import java.util.Vector;

class FileEntryParser {
    private String[] tokens;
    private String text;
    private boolean done;
    private long fileSize;
    private String fileTime;
    private String fileName;

    FileEntryParser(String text) {
        this.tokens = null;
        this.text = null;
        this.done = false;
        this.fileSize = 0L;
        this.fileTime = "";
        this.fileName = "";
        this.setText(text);
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        Vector<String> tokens = new Vector<>();
        // Spaces and semicolons both act as separators, and runs of them produce no empty tokens,
        // so "filename; filesize" gives two tokens.
        StringTokenizer tokenizer = new StringTokenizer(text, " ;");
        while (tokenizer.hasMoreTokens()) {
            tokens.add(tokenizer.nextToken().trim());
        }
        this.tokens = tokens.toArray(new String[0]);
        this.text = text;
    }

    public boolean isDone() {
        return this.done;
    }

    public long getFileSize() {
        return this.fileSize;
    }

    public String getFileTime() {
        return this.fileTime;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void parseValues(String text) {
        StringTokenizer tokenizer = new StringTokenizer(text, " ;");
        int tokensIndex = 0;
        // Only the file time is reset on each call; the file name and size keep their earlier
        // values when the new line lacks them.
        this.fileTime = "";
        // Stops as soon as either the header names or the values run out, so extra tokens on
        // either side are ignored.
        while (tokensIndex < this.tokens.length) {
            if (!tokenizer.hasMoreTokens()) {
                return;
            }
            String tokenName = this.tokens[tokensIndex];
            String tokenValue = tokenizer.nextToken();
            if (tokenName.equalsIgnoreCase("filename")) {
                this.fileName = tokenValue;
            } else if (tokenName.equalsIgnoreCase("filetime")) {
                // Header names that repeat filetime are joined with single spaces; for example,
                // the header "filename filetime filetime filesize" with the values "x.dat 12 34
                // 500" gives name x.dat, time "12 34" and size 500.
                if (this.fileTime.length() > 0) {
                    this.fileTime += " ";
                }
                this.fileTime += tokenValue;
            } else if (tokenName.equalsIgnoreCase("filesize")) {
                // A value that is not numeric throws NumberFormatException from Long.parseLong.
                this.fileSize = Long.parseLong(tokenValue);
            }
            ++tokensIndex;
        }
    }
}
