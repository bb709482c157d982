/*
 * Registers how log batches and log events are written as JSON with a Firebase encoder
 * configuration. CONFIG is the single instance, and the private constructor keeps it that way.
 */
package app.telemetry;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.config.Configurator;

import java.io.IOException;

/**
 * Encoders of the log model for the JSON data encoder (LogBatch.jsonEncoder).
 */
public final class EncoderConfig implements Configurator {
    public static final Configurator CONFIG = new EncoderConfig();

    private EncoderConfig() {
    }

    @Override
    public void configure(com.google.firebase.encoders.config.EncoderConfig<?> config) {
        // Keyed by StringTable, the concrete LogBatch, because an encoder is looked up by the
        // value's class. A batch becomes one object whose "events" array is written with the event
        // encoder below.
        config.registerEncoder(StringTable.class, new ObjectEncoder<LogBatch>() {
            @Override
            public void encode(LogBatch batch, ObjectEncoderContext context) throws IOException {
                context.add("events", batch.getEvents());
            }
        });
        config.registerEncoder(AutoLogEvent.class, new ObjectEncoder<LogEvent>() {
            @Override
            public void encode(LogEvent event, ObjectEncoderContext context) throws IOException {
                // Each add writes one JSON key from the matching getter, in the order of these
                // calls.
                context.add("sequence", event.getSequence());
                context.add("name", event.getName());
                context.add("timestamp", event.getTimestamp());
                context.add("uptime", event.getUptime());
                context.add("source", event.getSource());
                context.add("clock", event.getClock());
                context.add("extras", event.getExtras());
            }
        });
    }
}
