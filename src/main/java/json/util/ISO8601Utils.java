package json.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.util.Date;

public final class ISO8601Utils {
    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("uuuu-MM-dd['T'HH:mm[:ss[.SSS]][XXX]]");

    private ISO8601Utils() {
    }

    /**
     * Parses an ISO 8601 date from pos, such as 2024-01-02, 2024-01-02T03:04:05Z or
     * 2024-01-02T03:04:05.678+09:00; without an offset the time is UTC. pos is moved past it.
     */
    public static Date parse(String date, ParsePosition pos) throws ParseException {
        try {
            TemporalAccessor parsed = FORMAT.parse(date, pos);
            LocalTime time = parsed.isSupported(ChronoField.HOUR_OF_DAY) ? LocalTime.from(parsed) : LocalTime.MIDNIGHT;
            ZoneOffset offset = parsed.isSupported(ChronoField.OFFSET_SECONDS) ? ZoneOffset.from(parsed) : ZoneOffset.UTC;
            return Date.from(LocalDate.from(parsed).atTime(time).toInstant(offset));
        } catch (DateTimeException | IndexOutOfBoundsException e) {
            ParseException failure = new ParseException("Failed to parse date [\"" + date + "\"]: " + e.getMessage(), pos.getIndex());
            failure.initCause(e);
            throw failure;
        }
    }
}
