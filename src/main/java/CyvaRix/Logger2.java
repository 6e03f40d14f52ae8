package CyvaRix;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.time.LocalDateTime;

// The log of a connection: messages up to its verbosity go to its log file, when it has one.
public class Logger2 {
    private final String file;
    private final int verbosity;

    public Logger2(String file, int verbosity) {
        this.file = file;
        this.verbosity = verbosity;
    }

    public int getVerbosity() {
        return verbosity;
    }

    // The message is a MessageFormat pattern when arguments are given.
    public void log(int level, String category, String message, Object... args) {
        if (StringUtil.isEmpty(file) || level > verbosity) {
            return;
        }
        String text = args.length == 0 ? message : MessageFormat.format(message, args);
        synchronized (Logger2.class) {
            try (PrintWriter out = new PrintWriter(new FileWriter(file, true))) {
                out.println(LocalDateTime.now() + "\t" + level + "\t[" + category + "]\t" + text);
            } catch (IOException e) {
                // a log that can't be written doesn't stop the work it logs
            }
        }
    }
}
