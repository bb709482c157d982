/*
 * Holds keypad configuration values: sizes, lengths, option codes, messages and on/off switches.
 * It flattens them into an Android Parcel and rebuilds them from one. The CREATOR and
 * writeToParcel must agree on one fixed positional order.
 */
package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

public class TranskeyParams implements Parcelable {
    /**
     * Initial values such as 5 and 16 apply only to instances made with new; a parceled copy takes
     * every field, these included, from the parcel.
     */
    public int keypadType = 5;

    public String nameLabel;

    public int inputType = 0;

    public int inputMaxLength = 16;

    public int inputMinLength = 0;

    public boolean disableSymbol = false;

    public boolean disableSpace = false;

    public String disableSymbolMessage;

    public String hint;

    public String maxLengthMessage;

    public String minLengthMessage;

    public int cancelBtnOption = 0;

    public int completeBtnOption = 0;

    public String popupTitle;

    public boolean useRandomNumpad = false;

    public boolean useAutoFocusing = false;

    public boolean useLandscapeScale = false;

    public boolean useNavibar = false;

    public int inputPlainVisibleLength = 0;

    public static final Creator<TranskeyParams> CREATOR = new Creator<TranskeyParams>() {
        // Reads in the write order, which puts inputType before nameLabel although they are
        // declared the other way round; both methods must change together.
        public TranskeyParams createFromParcel(Parcel in) {
            TranskeyParams data = new TranskeyParams();
            data.keypadType = in.readInt();
            data.inputType = in.readInt();
            data.nameLabel = in.readString();
            data.inputMaxLength = in.readInt();
            data.inputMinLength = in.readInt();

            // Each boolean arrives as a one-element array, and readBooleanArray accepts the reused
            // array only while its length stays 1.
            boolean[] b = new boolean[1];
            in.readBooleanArray(b);
            data.disableSymbol = b[0];

            in.readBooleanArray(b);
            data.disableSpace = b[0];

            data.disableSymbolMessage = in.readString();
            data.hint = in.readString();
            data.maxLengthMessage = in.readString();
            data.minLengthMessage = in.readString();
            data.cancelBtnOption = in.readInt();
            data.completeBtnOption = in.readInt();
            data.popupTitle = in.readString();

            in.readBooleanArray(b);
            data.useRandomNumpad = b[0];

            in.readBooleanArray(b);
            data.useAutoFocusing = b[0];

            in.readBooleanArray(b);
            data.useLandscapeScale = b[0];

            in.readBooleanArray(b);
            data.useNavibar = b[0];
            data.inputPlainVisibleLength = in.readInt();
            return data;
        }

        public TranskeyParams[] newArray(int size) {
            return new TranskeyParams[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.keypadType);
        out.writeInt(this.inputType);
        out.writeString(this.nameLabel);
        out.writeInt(this.inputMaxLength);
        out.writeInt(this.inputMinLength);
        out.writeBooleanArray(new boolean[]{this.disableSymbol});
        out.writeBooleanArray(new boolean[]{this.disableSpace});
        out.writeString(this.disableSymbolMessage);
        out.writeString(this.hint);
        out.writeString(this.maxLengthMessage);
        out.writeString(this.minLengthMessage);
        out.writeInt(this.cancelBtnOption);
        out.writeInt(this.completeBtnOption);
        out.writeString(this.popupTitle);
        out.writeBooleanArray(new boolean[]{this.useRandomNumpad});
        out.writeBooleanArray(new boolean[]{this.useAutoFocusing});
        out.writeBooleanArray(new boolean[]{this.useLandscapeScale});
        out.writeBooleanArray(new boolean[]{this.useNavibar});
        out.writeInt(this.inputPlainVisibleLength);
    }
}
