package json.stream;

/**
 * What JsonReader.peek finds next.
 */
public enum JsonToken {
    BEGIN_ARRAY,
    END_ARRAY,
    STRING,
    NUMBER,
    BOOLEAN,
    NULL,
    END_DOCUMENT
}
