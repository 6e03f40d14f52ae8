package CyvaRix;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.time.temporal.TemporalQueries;

// A date, time or timestamp read from text, formatted with .NET-style patterns
// (yyyy MM dd HH mm ss, and f for each digit of the fraction of a second).
public final class ResultValue {
    private static final DateTimeFormatter ISO = new DateTimeFormatterBuilder()
            .appendPattern("uuuu-MM-dd")
            .optionalStart().optionalStart().appendLiteral('T').optionalEnd()
            .optionalStart().appendLiteral(' ').optionalEnd()
            .appendPattern("HH:mm[:ss]")
            .optionalStart().appendFraction(ChronoField.NANO_OF_SECOND, 1, 9, true).optionalEnd()
            .optionalEnd()
            .toFormatter();

    // Other forms accepted when parsing is not exact: compact SAP forms, US dates, times alone.
    private static final DateTimeFormatter[] OTHER_FORMS = {
            DateTimeFormatter.ofPattern("uuuuMMddHHmmss"),
            DateTimeFormatter.ofPattern("uuuuMMdd"),
            DateTimeFormatter.ofPattern("uuuu/MM/dd[ HH:mm[:ss]]"),
            DateTimeFormatter.ofPattern("M/d/uuuu[ H:mm[:ss]]"),
            DateTimeFormatter.ofPattern("HH:mm[:ss]"),
            DateTimeFormatter.ofPattern("HHmmss"),
    };

    private final LocalDateTime value;

    private ResultValue(LocalDateTime value) {
        this.value = value;
    }

    public LocalDateTime getValue() {
        return value;
    }

    // A date, timestamp or time in any form this class reads.
    public static ResultValue parse(String text) throws ConversionException {
        ResultValue result = tryParse(text, false);
        if (result == null) {
            throw new ConversionException("The value '" + text + "' is not a valid date or time.");
        }
        return result;
    }

    // A date: exact accepts only yyyy-MM-dd[ HH:mm:ss[.f]]; dateOnly drops the time of day.
    public static ResultValue parseDate(String text, boolean exact, boolean dateOnly) throws ConversionException {
        ResultValue result = tryParse(text, exact);
        if (result == null) {
            throw new ConversionException("The value '" + text + "' is not a valid date.");
        }
        return dateOnly ? new ResultValue(result.value.toLocalDate().atStartOfDay()) : result;
    }

    // The text read with the given pattern only.
    public static ResultValue parseWithFormat(String text, String pattern) throws ConversionException {
        if (text == null) {
            throw new ConversionException("A date value is required.");
        }
        try {
            return new ResultValue(toDateTime(toFormatter(pattern).parse(text.trim())));
        } catch (DateTimeParseException | IllegalArgumentException e) {
            throw new ConversionException("The value '" + text + "' does not match the format " + pattern + ".", e);
        }
    }

    public String format(String pattern) {
        return toFormatter(pattern).format(value);
    }

    @Override
    public String toString() {
        return format("yyyy-MM-dd HH:mm:ss");
    }

    private static ResultValue tryParse(String text, boolean exact) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        String s = text.trim();
        try {
            return new ResultValue(toDateTime(ISO.parse(s)));
        } catch (DateTimeParseException e) {
            // try the other forms
        }
        if (exact) {
            return null;
        }
        for (DateTimeFormatter form : OTHER_FORMS) {
            try {
                return new ResultValue(toDateTime(form.parse(s)));
            } catch (DateTimeParseException e) {
                // next form
            }
        }
        return null;
    }

    // A time alone falls on 0001-01-01; a date alone at midnight.
    private static LocalDateTime toDateTime(TemporalAccessor parsed) {
        LocalDate date = parsed.query(TemporalQueries.localDate());
        LocalTime time = parsed.query(TemporalQueries.localTime());
        if (date == null && time == null) {
            throw new DateTimeParseException("No date or time", parsed.toString(), 0);
        }
        return LocalDateTime.of(date == null ? LocalDate.of(1, 1, 1) : date, time == null ? LocalTime.MIDNIGHT : time);
    }

    // .NET pattern letters to java.time: f (fraction) becomes S, y becomes u (proleptic year); quoted text stays.
    private static DateTimeFormatter toFormatter(String pattern) {
        StringBuilder sb = new StringBuilder(pattern.length());
        boolean quoted = false;
        for (char c : pattern.toCharArray()) {
            if (c == '\'') {
                quoted = !quoted;
            }
            if (!quoted && (c == 'f' || c == 'F')) {
                sb.append('S');
            } else if (!quoted && c == 'y') {
                sb.append('u');
            } else {
                sb.append(c);
            }
        }
        return DateTimeFormatter.ofPattern(sb.toString());
    }
}
