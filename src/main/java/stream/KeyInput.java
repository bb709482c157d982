package stream;

import java.io.InputStream;

/**
 * Input that knows its read position and can hand out a part of itself as a stream of its own.
 */
public interface KeyInput {

    /**
     * The bytes from start to end (excluded), counted from this input's first byte; end -1 means
     * up to its last byte.
     */
    InputStream subStream(long start, long end);

    long getPosition();
}
