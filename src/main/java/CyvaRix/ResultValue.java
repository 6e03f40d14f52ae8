package CyvaRix;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.FormatStyle;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAccessor;
import java.time.temporal.TemporalQueries;
import java.util.Locale;

// A date, time or timestamp read from text, formatted with .NET-style patterns
// (yyyy MM dd HH mm ss, and f for each digit of the fraction of a second). The functions move it in place
// (addDays ...); days of the week count from 0 = Sunday.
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

    private LocalDateTime value;

    ResultValue(LocalDateTime value) {
        this.value = value;
    }

    // Now.
    public ResultValue() {
        this(LocalDateTime.now());
    }

    public ResultValue(int year, int month, int day) {
        this(year, month, day, 0, 0, 0);
    }

    public ResultValue(int year, int month, int day, int hour, int minute, int second) {
        this(LocalDateTime.of(year, month, day, hour, minute, second));
    }

    public static ResultValue now() {
        return new ResultValue();
    }

    public static ResultValue getInstance() {
        return new ResultValue();
    }

    public static ResultValue today() {
        return new ResultValue(LocalDate.now().atStartOfDay());
    }

    // This local time as the time in UTC.
    public ResultValue utcDateTime() {
        return new ResultValue(value.atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneOffset.UTC).toLocalDateTime());
    }

    public int getYear() {
        return value.getYear();
    }

    public int getMonth() {
        return value.getMonthValue();
    }

    public int getDay() {
        return value.getDayOfMonth();
    }

    public int getSecond() {
        return value.getSecond();
    }

    public int getDaysInMonth() {
        return value.toLocalDate().lengthOfMonth();
    }

    // 0 = Sunday ... 6 = Saturday.
    public int getDayOfWeek() {
        return value.getDayOfWeek().getValue() % 7;
    }

    public void addDays(int days) {
        value = value.plusDays(days);
    }

    public void addMonths(int months) {
        value = value.plusMonths(months);
    }

    public void addYears(int years) {
        value = value.plusYears(years);
    }

    // The days from the given date to this one, plus offset.
    public int daysFrom(ResultValue from, int offset) {
        return (int) ChronoUnit.DAYS.between(from.value.toLocalDate(), value.toLocalDate()) + offset;
    }

    public java.util.Date getDate() {
        return java.sql.Timestamp.valueOf(value);
    }

    public LocalDateTime getValue() {
        return value;
    }

    public ResultValue(java.util.Date date) {
        this(new java.sql.Timestamp(date.getTime()).toLocalDateTime());
    }

    public int getHour() {
        return value.getHour();
    }

    public int getMinute() {
        return value.getMinute();
    }

    // Microseconds.
    public int getFraction() {
        return value.getNano() / 1000;
    }

    public String toDateString() {
        return format("yyyy-MM-dd");
    }

    public String toDateTimeString() {
        return toString();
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

    // A date in the culture's (a language tag such as en-US) short or medium form, else in any form read by
    // parseDate.
    public static ResultValue parseWithFormat(String text, String culture, boolean exact, boolean dateOnly)
            throws ConversionException {
        Locale locale = Locale.forLanguageTag(culture);
        for (FormatStyle style : new FormatStyle[] {FormatStyle.SHORT, FormatStyle.MEDIUM}) {
            try {
                return new ResultValue(LocalDate.parse(text.trim(), DateTimeFormatter.ofLocalizedDate(style).withLocale(locale))
                        .atStartOfDay());
            } catch (DateTimeParseException e) {
                // next form
            }
        }
        return parseDate(text, exact, dateOnly);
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
            // strict: a day the month lacks (2025-02-30) is no date
            return new ResultValue(toDateTime(ISO.withResolverStyle(ResolverStyle.STRICT).parse(s)));
        } catch (DateTimeParseException e) {
            // try the other forms
        }
        if (exact) {
            return null;
        }
        for (DateTimeFormatter form : OTHER_FORMS) {
            try {
                return new ResultValue(toDateTime(form.withResolverStyle(ResolverStyle.STRICT).parse(s)));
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
