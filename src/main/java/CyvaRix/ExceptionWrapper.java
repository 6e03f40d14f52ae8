package CyvaRix;

import java.text.MessageFormat;

// The errors of the SAP operations. Messages are MessageFormat templates: {0}, {1} ... are filled with the
// arguments as text, and '' stands for a quote.
public final class ExceptionWrapper {
    private ExceptionWrapper() {
    }

    public static ConversionException create(String template, Object... args) {
        return new ConversionException(format(template, args));
    }

    // An error of a category, such as a metadata error (schema files, table metadata).
    public static QueryException create(ErrorCategory category, String template, Object... args) {
        return new QueryException(new ErrorMessage(category, format(template, args)));
    }

    public static QueryException wrap(ErrorCategory category, Exception cause, String template, Object... args) {
        return new QueryException(new ErrorMessage(category, format(template, args)), cause);
    }

    public static ConversionException error(String template, Object... args) {
        return create(template, args);
    }

    public static ConversionException wrap(Exception e) {
        if (e instanceof ConversionException) {
            return (ConversionException) e;
        }
        return new ConversionException(StringUtil.describeError(e), e);
    }

    // The message text; the driver's messages are in English.
    public static String localize(String template, Object... args) {
        return format(template, args);
    }

    public static String format(String template, Object... args) {
        if (template == null || args == null || args.length == 0) {
            return template;
        }
        Object[] texts = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            texts[i] = String.valueOf(args[i]);
        }
        return new MessageFormat(template).format(texts);
    }
}
