/*
 * A JSON message whose reqType key names the operation. TsmClient creates one per applet request,
 * adds parameters with put and passes it to the service through the inherited single-string parcel
 * form.
 */
package app.tsm;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

public class TsmRequest extends TsmMessage {
    public static final Parcelable.Creator<TsmRequest> CREATOR = new Parcelable.Creator<TsmRequest>() {

        public TsmRequest createFromParcel(Parcel in) {
            try {
                return new TsmRequest(in);
            } catch (JSONException e) {
                // Unlike the other creators, this one prints a parse failure to standard error
                // instead of logging it, and returns null.
                e.printStackTrace();
                return null;
            }
        }

        public TsmRequest[] newArray(int size) {
            return new TsmRequest[size];
        }
    };

    TsmRequest(Parcel in) throws JSONException {
        super(in);
    }

    public TsmRequest(String reqType) {
        try {
            put("reqType", reqType);
        } catch (JSONException e) {
            ServiceHelper.e("TsmRequest", "TsmRequest", e);
        }
    }

    /**
     * Logs and returns null when reqType is absent, as it is when the constructor was given a null
     * type.
     */
    public String getRequestType() {
        try {
            return getString("reqType");
        } catch (JSONException e) {
            ServiceHelper.e("TsmRequest", "getType", e);
            return null;
        }
    }

    @Override // app.tsm.TsmMessage
    public int describeContents() {
        return super.describeContents();
    }

    @Override // app.tsm.TsmMessage
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
