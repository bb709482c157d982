/*
 * Base64Encoder wraps any encoding failure in this unchecked exception, keeping it as cause.
 */
package app.base64;

public class Base64Exception extends IllegalStateException {

	private Throwable cause;

	Base64Exception(String action, Throwable cause) {

		super(action);
		this.cause = cause;
	}

	public Throwable getCause() {
		return cause;
	}

}
