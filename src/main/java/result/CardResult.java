/*
 * Wraps one string so it can cross a binder call as a Parcelable. writeToParcel writes the value
 * as a single string, and CREATOR rebuilds it by reading that same string back, so both sides must
 * keep this one-field layout.
 */
package result;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Data answered by the USIM manager (reply 5000, key "data").
 */
public class CardResult implements Parcelable {

	public static final Creator<CardResult> CREATOR = new Creator<CardResult>() {
		@Override
		public CardResult createFromParcel(Parcel in) {
			return new CardResult(in.readString());
		}

		@Override
		public CardResult[] newArray(int size) {
			return new CardResult[size];
		}
	};

	private final String value;

	public CardResult(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(value);
	}
}
