/*
 * Parses ISO 8601 dates by moving one shared index through small helpers: number reads a fixed
 * count of digits, next takes an optional character, and expect takes a required one. The fields
 * go into a non-lenient GregorianCalendar in the parsed zone. Each failure surfaces as a
 * ParseException that carries the index reached.
 */
package json.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public final class ISO8601Utils {

    private ISO8601Utils() {
    }

    /**
     * Parses an ISO 8601 date from pos, such as 2024-01-02, 2024-01-02T03:04:05Z or
     * 2024-01-02T03:04:05.678+09:00; without an offset the time is UTC. pos is moved past it.
     */
    public static Date parse(String date, ParsePosition pos) throws ParseException {
        // A one-element array lets the helpers advance the index in place; pos itself moves only
        // on success.
        int[] at = {pos.getIndex()};
        try {
            int year = number(date, at, 4);
            expect(date, at, '-');
            int month = number(date, at, 2);
            expect(date, at, '-');
            int day = number(date, at, 2);
            int hour = 0;
            int minute = 0;
            int second = 0;
            int millis = 0;
            // TimeZone.getTimeZone reads both "GMT" and ids of the form GMT+hh:mm built below.
            String zone = "GMT";
            if (next(date, at, 'T')) {
                hour = number(date, at, 2);
                expect(date, at, ':');
                minute = number(date, at, 2);
                if (next(date, at, ':')) {
                    second = number(date, at, 2);
                    if (next(date, at, '.')) {
                        int start = at[0];
                        while (at[0] < date.length() && Character.isDigit(date.charAt(at[0]))) {
                            at[0]++;
                        }
                        // Fraction digits are padded and cut to three: ".5" gives 500, and
                        // ".123456" gives 123 with all six digits consumed. A '.' with no digits
                        // makes "00", whose substring throws and fails the parse.
                        millis = Integer.parseInt((date.substring(start, at[0]) + "00").substring(0, 3));
                    }
                }
                // After 'Z' the zone stays GMT. Otherwise a sign starts an offset whose colon is
                // optional, so both +0900 and +09:00 give GMT+09:00.
                if (!next(date, at, 'Z') && (next(date, at, '+') || next(date, at, '-'))) {
                    // The sign is the character the successful next call just passed.
                    char sign = date.charAt(at[0] - 1);
                    int offsetHours = number(date, at, 2);
                    next(date, at, ':');
                    zone = String.format(Locale.US, "GMT%c%02d:%02d", sign, offsetHours, number(date, at, 2));
                }
            }
            Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone(zone), Locale.US);
            calendar.setLenient(false);
            // clear resets every field before the set calls, so nothing is left over from the
            // current time.
            calendar.clear();
            // Calendar months count from 0, so January's 1 becomes 0.
            calendar.set(year, month - 1, day, hour, minute, second);
            calendar.set(Calendar.MILLISECOND, millis);
            // With leniency off, getTime validates the fields, so a value such as day 32 throws
            // IllegalArgumentException here.
            Date result = calendar.getTime();
            pos.setIndex(at[0]);
            return result;
        } catch (IndexOutOfBoundsException | IllegalArgumentException e) {
            ParseException failure = new ParseException("Failed to parse date [\"" + date + "\"]: " + e.getMessage(), at[0]);
            failure.initCause(e);
            throw failure;
        }
    }

    private static int number(String text, int[] at, int digits) {
        int value = 0;
        // Reads exactly digits characters; running past the end makes charAt throw, which parse
        // catches.
        for (int end = at[0] + digits; at[0] < end; at[0]++) {
            // Character.digit also accepts non-ASCII decimal digits.
            int digit = Character.digit(text.charAt(at[0]), 10);
            if (digit < 0) {
                throw new IllegalArgumentException("Expected a digit at " + at[0]);
            }
            value = value * 10 + digit;
        }
        return value;
    }

    /**
     * Advances past c only on a match, so a miss leaves the index where it was for the next check.
     */
    private static boolean next(String text, int[] at, char c) {
        if (at[0] < text.length() && text.charAt(at[0]) == c) {
            at[0]++;
            return true;
        }
        return false;
    }

    private static void expect(String text, int[] at, char c) {
        if (!next(text, at, c)) {
            throw new IllegalArgumentException("Expected '" + c + "' at " + at[0]);
        }
    }
}
