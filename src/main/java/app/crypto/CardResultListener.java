/*
 * Reports how connecting to the card service ended: onSuccess, or onError with a code.
 */
package app.crypto;

public abstract class CardResultListener {
	public abstract void onSuccess();

	public abstract void onError(String errorCode);
}
