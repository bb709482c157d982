/*
 * A concrete LogBatch that holds the events list it was given, without copying it, and rejects
 * null when it is constructed.
 */
package app.telemetry;

import java.util.List;

/**
 * LogBatch holding its list of events.
 */
final class StringTable extends LogBatch {
    private final List events;

    StringTable(List events) {
        if (events == null) {
            throw new NullPointerException("Null events");
        }
        this.events = events;
    }

    @Override
    public List getEvents() {
        return this.events;
    }
}
