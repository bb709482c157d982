/*
 * Immutable LogEvent filled by its nested Builder. Each builder setter records one property and
 * returns the builder for chaining, and build() copies the values into a new AutoLogEvent.
 * Timestamp and uptime are required, while sequence, name, source, clock and extras may stay null.
 */
package app.telemetry;

import java.util.List;

/**
 * LogEvent value class, made through Builder (LogEvent.builder()).
 */
final class AutoLogEvent extends LogEvent {
    /**
     * Boxed so an event can carry no sequence number, in which case getSequence returns null.
     */
    private final Integer sequence;
    private final String name;
    private final long timestamp;
    private final long uptime;
    private final CursorImageView source;
    private final NetworkInfo2 clock;
    /**
     * Stored as given, so later changes to the caller's list show through getExtras.
     */
    private final List extras;

    private AutoLogEvent(Integer sequence, String name, long timestamp, long uptime, CursorImageView source, NetworkInfo2 clock, List extras) {
        this.sequence = sequence;
        this.name = name;
        this.timestamp = timestamp;
        this.uptime = uptime;
        this.source = source;
        this.clock = clock;
        this.extras = extras;
    }

    @Override
    public Integer getSequence() {
        return this.sequence;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public long getUptime() {
        return this.uptime;
    }

    @Override
    public CursorImageView getSource() {
        return this.source;
    }

    @Override
    public NetworkInfo2 getClock() {
        return this.clock;
    }

    @Override
    public List getExtras() {
        return this.extras;
    }

    static final class Builder extends LogEvent.LogEventBuilder {
        private Integer sequence;
        private String name;
        /**
         * Boxed, unlike in the event, so that null marks a required value that was never set.
         */
        private Long timestamp;
        private Long uptime;
        private CursorImageView source;
        private NetworkInfo2 clock;
        private List extras;

        @Override
        public LogEvent.LogEventBuilder setClock(NetworkInfo2 clock) {
            this.clock = clock;
            return this;
        }

        @Override
        public LogEvent.LogEventBuilder setExtras(List extras) {
            this.extras = extras;
            return this;
        }

        /**
         * setName and setSequence are package-private, so only code in this package can set them.
         */
        @Override
        LogEvent.LogEventBuilder setName(String name) {
            this.name = name;
            return this;
        }

        @Override
        LogEvent.LogEventBuilder setSequence(Integer sequence) {
            this.sequence = sequence;
            return this;
        }

        @Override
        public LogEvent.LogEventBuilder setSource(CursorImageView source) {
            this.source = source;
            return this;
        }

        /**
         * The long is boxed on assignment, and once set the value passes the null check in
         * build().
         */
        @Override
        public LogEvent.LogEventBuilder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        @Override
        public LogEvent.LogEventBuilder setUptime(long uptime) {
            this.uptime = uptime;
            return this;
        }

        @Override
        public LogEvent build() {
            // If either required value is missing, this throws, and the message names both
            // properties whichever is absent. For example, a builder given only setTimestamp(5)
            // throws here.
            if (this.timestamp == null || this.uptime == null) {
                throw new IllegalStateException("Missing required properties: timestamp, uptime");
            }
            // Unboxes timestamp and uptime. The builder keeps its values, so building again yields
            // a separate event with the same contents.
            return new AutoLogEvent(this.sequence, this.name, this.timestamp, this.uptime, this.source, this.clock, this.extras);
        }
    }
}
