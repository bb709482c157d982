/*
 * Supplies a JSON DataEncoder that is set up by EncoderConfig.CONFIG and leaves out null fields.
 * fromList wraps an event list as a StringTable.
 */
package app.telemetry;

import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.json.JsonDataEncoderBuilder;

import java.util.List;

public abstract class LogBatch {
    public static DataEncoder jsonEncoder() {
        return new JsonDataEncoderBuilder().configureWith(EncoderConfig.CONFIG).ignoreNullValues(true).build();
    }

    public abstract List getEvents();

    public static LogBatch fromList(List list) {
        return new StringTable(list);
    }
}
