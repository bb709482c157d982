package app.telemetry;

/**
 * Delivery tier ("clock") of a log request.
 */
public enum NetworkInfo2 {
    DEFAULT, UNMETERED_ONLY, UNMETERED_OR_DAILY, FAST_IF_RADIO_AWAKE, NEVER
}
