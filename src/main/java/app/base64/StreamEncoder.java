/*
 * Encodes length bytes of input from start onto the output stream.
 */
package app.base64;

import java.io.IOException;
import java.io.OutputStream;

public interface StreamEncoder {

	public int encode(byte[] input, int start, int length, OutputStream os) throws IOException;

}
