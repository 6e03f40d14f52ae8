package CyvaRix;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

// A date and time held in a record slot as GeneralizedTime text (yyyyMMddHHmmss, optional Z).
class DateValue {
    private final LocalDateTime value;

    private DateValue(LocalDateTime value) {
        this.value = value;
    }

    public static DateValue from(RecordBase field) {
        if (field == null) {
            return null;
        }
        String text = field.getText(false);
        text = text.endsWith("Z") ? text.substring(0, text.length() - 1) : text;
        return new DateValue(LocalDateTime.parse(text.substring(0, 14), DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
    }

    public LocalDateTime getValue() {
        return value;
    }
}
