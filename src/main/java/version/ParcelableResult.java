/*
 * Holds one string that a remote call fills in. CREATOR builds an empty object and readFromParcel
 * sets value from the parcel; writeToParcel writes that string back in the same single-field
 * layout.
 */
package version;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result object filled by the USIM manager (registerCallback): its value is the manager's version.
 */
public class ParcelableResult implements Parcelable {

	public static final Creator<ParcelableResult> CREATOR = new Creator<ParcelableResult>() {
		@Override
		public ParcelableResult createFromParcel(Parcel in) {
			ParcelableResult result = new ParcelableResult();
			result.readFromParcel(in);
			return result;
		}

		@Override
		public ParcelableResult[] newArray(int size) {
			return new ParcelableResult[size];
		}
	};

	private String value;

	public ParcelableResult() {
	}

	/**
	 * Can also refill an existing object from a reply parcel. value stays null until this runs.
	 */
	public void readFromParcel(Parcel in) {
		value = in.readString();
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
