package app.telemetry;

/**
 * Source (client) of a log request.
 */
public abstract class CursorImageView {
}
