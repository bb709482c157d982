/*
 * Carries keypad output values as Strings, a byte array and three ints, and moves them through an
 * Android Parcel. Fields are written and read by position in declaration order.
 */
package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

public class TranskeyResultData implements Parcelable {
    public String cipherData;

    public String cipherDataEx;

    public String cipherDataExWithPadding;

    public String cipherDataPBKDF;

    public String dummyData;

    public byte[] secureKey;

    public int dataLength;

    public String secureData;

    public String secureDataEx;

    public String secureDataWithTimestamp;

    public String errorMessage;

    public int error;

    public int resultCode;

    public static final Creator<TranskeyResultData> CREATOR = new Creator<TranskeyResultData>() {
        // Rebuilds fields strictly by position, so its order must match writeToParcel exactly. A
        // null secureKey or null String is restored as null.
        public TranskeyResultData createFromParcel(Parcel in) {
            TranskeyResultData data = new TranskeyResultData();
            data.cipherData = in.readString();
            data.cipherDataEx = in.readString();
            data.cipherDataExWithPadding = in.readString();
            data.cipherDataPBKDF = in.readString();
            data.dummyData = in.readString();
            data.secureKey = in.createByteArray();
            data.dataLength = in.readInt();
            data.secureData = in.readString();
            data.secureDataEx = in.readString();
            data.secureDataWithTimestamp = in.readString();
            data.errorMessage = in.readString();
            data.error = in.readInt();
            data.resultCode = in.readInt();
            return data;
        }

        public TranskeyResultData[] newArray(int size) {
            return new TranskeyResultData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeString(cipherData);
        out.writeString(cipherDataEx);
        out.writeString(cipherDataExWithPadding);
        out.writeString(cipherDataPBKDF);
        out.writeString(dummyData);
        out.writeByteArray(secureKey);
        out.writeInt(dataLength);
        out.writeString(secureData);
        out.writeString(secureDataEx);
        out.writeString(secureDataWithTimestamp);
        out.writeString(errorMessage);
        out.writeInt(error);
        out.writeInt(resultCode);
    }
}
