/*
 * Reads and writes java.util.Date as text. The constructor builds an ordered list of formats: the
 * US default date-time format, then the default locale's format when the default locale is not US,
 * then a pre-Java-9 US format on Java 9 or later. Parsing tries the formats in that order and
 * falls back to ISO 8601, while writing always uses the first, US, format. Parse and write are
 * synchronized because they share these DateFormat objects, which are not thread-safe.
 */
package app.json;

import app.reflect.TypeKey;

import json.Gson;
import json.JsonParseException;
import json.TypeAdapter;
import json.TypeAdapterFactory;
import json.internal.JavaVersion;
import json.internal.PreJava9DateFormatProvider;
import json.stream.JsonReader;
import json.stream.JsonToken;
import json.stream.JsonWriter;
import json.util.ISO8601Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class DateTypeAdapter extends TypeAdapter {
    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @Override
        public TypeAdapter create(Gson context, TypeKey typeToken) {
            // Only Date itself matches. A subclass such as java.sql.Timestamp has a different raw
            // type and gets null.
            return (typeToken.getRawType() == Date.class) ? new DateTypeAdapter() : null;
        }
    };

    private final List dateFormats = new ArrayList();

    public DateTypeAdapter() {
        dateFormats.add(DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT, Locale.US));
        if (!Locale.getDefault().equals(Locale.US)) {
            dateFormats.add(DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT));
        }
        if (JavaVersion.isJava9OrLater()) {
            dateFormats.add(PreJava9DateFormatProvider.getUSDateTimeFormat(DateFormat.DEFAULT, DateFormat.DEFAULT));
        }
    }
    private synchronized Date parseDate(String value) {

        for (Iterator dateFormatsIterator = dateFormats.iterator(); dateFormatsIterator.hasNext();) {
            try {
                DateFormat dateFormat = (DateFormat) dateFormatsIterator.next();

                // The first format that parses wins. ParseException moves on to the next format,
                // and parse(String) may ignore text left after a parsed prefix.
                return dateFormat.parse(value);
            } catch (ParseException ignored1){
            }
        }

        try {
            // ISO 8601 is the last attempt, starting at offset 0. If it also fails, the value and
            // the cause are wrapped in JsonParseException.
            return ISO8601Utils.parse(value, new ParsePosition(0));
        } catch (ParseException e) {
            throw new JsonParseException(value, e);
        }
    }

    @Override
    public void write(JsonWriter out, Object value) {
        writeDate(out, (Date) value);
    }

    @Override
    public Date read(JsonReader in) {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        return parseDate(in.nextString());
    }

    public synchronized void writeDate(JsonWriter writer, Date date) {
        if (date == null) {
            writer.nullValue();
            return;
        }

        // The US format is the first entry, which keeps the output independent of the device
        // locale.
        DateFormat dateFormat = (DateFormat) dateFormats.get(0);
        writer.value(dateFormat.format(date));
    }

}
