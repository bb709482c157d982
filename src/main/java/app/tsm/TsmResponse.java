/*
 * A JSON reply from the service, built only by unparceling because its one constructor reads a
 * Parcel. TsmClient hands it to the request listener, and getErrorCode reads its optional
 * errorCode key.
 */
package app.tsm;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

public class TsmResponse extends TsmMessage {
    public static final Parcelable.Creator<TsmResponse> CREATOR = new Parcelable.Creator<TsmResponse>() {

        public TsmResponse createFromParcel(Parcel in) {
            try {
                return new TsmResponse(in);
            } catch (JSONException e) {
                ServiceHelper.e("TsmResponse", "createFromParcel", e);
                return null;
            }
        }

        public TsmResponse[] newArray(int size) {
            return new TsmResponse[size];
        }
    };

    TsmResponse(Parcel in) throws JSONException {
        super(in);
    }

    /**
     * The has check returns null without logging for a reply that lacks errorCode, so only a
     * lookup failure on a present key is logged.
     */
    public String getErrorCode() {
        try {
            if (!has("errorCode")) {
                return null;
            }
            return getString("errorCode");
        } catch (JSONException e) {
            ServiceHelper.e("TsmResponse", "getErrorCode", e);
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
