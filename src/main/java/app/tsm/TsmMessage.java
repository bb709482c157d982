/*
 * Makes a JSONObject parcelable by writing its JSON text as one string and parsing that string
 * back when it is unparceled. TsmRequest and TsmResponse inherit this format.
 */
package app.tsm;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TsmMessage extends JSONObject implements Parcelable {
    public static final Parcelable.Creator<TsmMessage> CREATOR = new Parcelable.Creator<TsmMessage>() {

        public TsmMessage createFromParcel(Parcel in) {
            // A string that does not parse as JSON is logged and yields null instead of a message,
            // so receivers must handle a null element.
            try {
                return new TsmMessage(in);
            } catch (JSONException e) {
                ServiceHelper.e("TsmMsg", "createFromParcel", e);
                return null;
            }
        }

        public TsmMessage[] newArray(int size) {
            return new TsmMessage[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    TsmMessage() {
    }

    TsmMessage(Parcel in) throws JSONException {
        super(in.readString());
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toString());
    }
}
