/*
 * Declares an abstract log record with a name, sequence, timestamps, source, clock and extras.
 * Records are made through an abstract builder, and builder() returns the AutoLogEvent.Builder
 * form of it.
 */
package app.telemetry;

import java.util.List;

public abstract class LogEvent {

    public abstract Integer getSequence();

    public static LogEventBuilder builder() {
        return new AutoLogEvent.Builder();
    }

    public abstract String getName();

    public abstract long getTimestamp();

    public abstract long getUptime();

    public abstract CursorImageView getSource();

    public abstract NetworkInfo2 getClock();

    public abstract List getExtras();

    public static abstract class LogEventBuilder {
        public abstract LogEventBuilder setClock(NetworkInfo2 clock);

        public abstract LogEventBuilder setExtras(List extras);

        /**
         * The name and sequence setters are package-private, so callers outside the package reach
         * them through setNameValue and setSequenceValue.
         */
        abstract LogEventBuilder setName(String name);

        abstract LogEventBuilder setSequence(Integer sequence);

        public abstract LogEventBuilder setSource(CursorImageView source);

        public abstract LogEventBuilder setTimestamp(long timestamp);

        public abstract LogEventBuilder setUptime(long uptime);

        /**
         * The int is boxed to Integer, so a sequence set through this method is never null.
         */
        public LogEventBuilder setSequenceValue(int sequence) {
            return setSequence(sequence);
        }

        public LogEventBuilder setNameValue(String name) {
            return setName(name);
        }

        public abstract LogEvent build();
    }
}
