/*
 * Bundles a flat set of int, boolean, String, String-array and byte-array fields so they can be
 * written to and restored from an Android Parcel. writeToParcel and the CREATOR's createFromParcel
 * share one fixed field sequence, which acts as the wire format. The sequence does not follow
 * declaration order. Every declared field is written and read back, so a restored instance
 * reflects only what was written, never the initializer defaults.
 */
package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

public class TransKeyViewDataParcel implements Parcelable {
    int pageIndex;
    byte[] encryptedBytes;
    int retryCount;
    int sampleCount;
    int rowCount;
    String sessionToken;

    /**
     * Sized to two because createFromParcel reads into this existing array instead of creating a
     * new one. Parcel.readStringArray with a supplied array throws when the written length
     * differs. So the writing side must also hold exactly two entries here. A null array is
     * written with length -1 and fails the same way.
     */
    String[] keyLabels = new String[2];
    String salt;
    String cipherPrefix;
    int cursorPosition;
    int columnCount;
    /**
     * These initial values matter only for an instance built directly in code; createFromParcel
     * overwrites each of them with the value that was written.
     */
    String prefix = "";
    String suffix = "";
    String nonce = "";
    int stateCode = 0;
    int widthHint = 0;
    int flagBits = 0;
    int offsetX = 0;
    boolean isVisible = false;
    boolean isRepeating = false;
    String checksum = "";
    int errorCount = 0;
    boolean isDirty = false;
    int versionNumber = 0;
    int breakOffset = 0;
    boolean isPackaged = false;
    boolean isSuperMode = false;
    int falseCount = 0;
    boolean isEmpty = false;
    boolean isValid = false;
    boolean isDone = false;
    boolean isLongPress = false;
    int caseIndex = 0;
    int scaleFactor = 0;
    boolean isThrown = false;
    boolean isForward = false;
    int tryCount = 0;
    boolean isDouble = false;
    boolean isEnumMode = false;
    boolean isWaiting = false;


    int keyboardWidth;
    int keyboardHeight;
    int buttonSize;
    boolean isShuffled;
    boolean isEnabled;
    boolean isLocked;

    /**
     * Parcel carries no field names or tags, so values are read strictly by position. Swapping the
     * reads of sampleCount and keyboardHeight, for example, would silently exchange their values.
     * A read added, removed or retyped without the matching write shifts every value after it.
     */
    public static final Creator<TransKeyViewDataParcel> CREATOR = new Creator<TransKeyViewDataParcel>() {
        public TransKeyViewDataParcel createFromParcel(Parcel in) {
            TransKeyViewDataParcel data = new TransKeyViewDataParcel();
            data.keyboardWidth = in.readInt();
            data.sampleCount = in.readInt();
            data.keyboardHeight = in.readInt();
            data.rowCount = in.readInt();
            data.buttonSize = in.readInt();
            data.sessionToken = in.readString();
            // The two-slot array allocated at construction is filled in place here, so the
            // parceled array must have had length two.
            in.readStringArray(data.keyLabels);
            data.prefix = in.readString();
            // createByteArray yields null when null was written, so a null encryptedBytes stays
            // null after the round trip rather than becoming empty.
            data.encryptedBytes = in.createByteArray();
            data.columnCount = in.readInt();
            data.cursorPosition = in.readInt();
            data.retryCount = in.readInt();

            // One scratch array serves every boolean read. Each boolean is written as a
            // one-element array, and readBooleanArray fills a supplied array only when the lengths
            // match, so b must stay at length 1.
            boolean[] b = new boolean[1];
            in.readBooleanArray(b);
            data.isShuffled = b[0];
            in.readBooleanArray(b);
            data.isEnabled = b[0];
            in.readBooleanArray(b);
            data.isLocked = b[0];
            data.salt = in.readString();
            data.suffix = in.readString();
            data.nonce = in.readString();
            data.pageIndex = in.readInt();
            data.stateCode = in.readInt();
            data.widthHint = in.readInt();
            data.flagBits = in.readInt();
            data.offsetX = in.readInt();
            in.readBooleanArray(b);
            data.isVisible = b[0];
            in.readBooleanArray(b);
            data.isRepeating = b[0];
            data.checksum = in.readString();
            data.errorCount = in.readInt();
            in.readBooleanArray(b);
            data.isDirty = b[0];
            data.versionNumber = in.readInt();
            data.breakOffset = in.readInt();
            in.readBooleanArray(b);
            data.isPackaged = b[0];
            in.readBooleanArray(b);
            data.isSuperMode = b[0];
            in.readBooleanArray(b);
            data.isThrown = b[0];
            data.tryCount = in.readInt();
            in.readBooleanArray(b);
            data.isForward = b[0];
            data.cipherPrefix = in.readString();
            in.readBooleanArray(b);
            data.isDouble = b[0];
            data.falseCount = in.readInt();
            in.readBooleanArray(b);
            data.isEmpty = b[0];
            in.readBooleanArray(b);
            data.isValid = b[0];
            in.readBooleanArray(b);
            data.isDone = b[0];
            in.readBooleanArray(b);
            data.isLongPress = b[0];
            data.caseIndex = in.readInt();
            data.scaleFactor = in.readInt();
            in.readBooleanArray(b);
            data.isEnumMode = b[0];
            in.readBooleanArray(b);
            data.isWaiting = b[0];
            return data;
        }

        public TransKeyViewDataParcel[] newArray(int size) {
            return new TransKeyViewDataParcel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeInt(this.keyboardWidth);
        out.writeInt(this.sampleCount);
        out.writeInt(this.keyboardHeight);
        out.writeInt(this.rowCount);
        out.writeInt(this.buttonSize);
        out.writeString(this.sessionToken);
        out.writeStringArray(this.keyLabels);
        out.writeString(this.prefix);
        out.writeByteArray(this.encryptedBytes);
        out.writeInt(this.columnCount);
        out.writeInt(this.cursorPosition);
        out.writeInt(this.retryCount);
        // Booleans are written as one-element arrays, an int length followed by an int 0 or 1, and
        // the reader expects exactly that shape.
        out.writeBooleanArray(new boolean[]{this.isShuffled});
        out.writeBooleanArray(new boolean[]{this.isEnabled});
        out.writeBooleanArray(new boolean[]{this.isLocked});
        out.writeString(this.salt);
        out.writeString(this.suffix);
        out.writeString(this.nonce);
        out.writeInt(this.pageIndex);
        out.writeInt(this.stateCode);
        out.writeInt(this.widthHint);
        out.writeInt(this.flagBits);
        out.writeInt(this.offsetX);
        out.writeBooleanArray(new boolean[]{this.isVisible});
        out.writeBooleanArray(new boolean[]{this.isRepeating});
        out.writeString(this.checksum);
        out.writeInt(this.errorCount);
        out.writeBooleanArray(new boolean[]{this.isDirty});
        out.writeInt(this.versionNumber);
        out.writeInt(this.breakOffset);
        out.writeBooleanArray(new boolean[]{this.isPackaged});
        out.writeBooleanArray(new boolean[]{this.isSuperMode});
        out.writeBooleanArray(new boolean[]{this.isThrown});
        out.writeInt(this.tryCount);
        out.writeBooleanArray(new boolean[]{this.isForward});
        out.writeString(this.cipherPrefix);
        out.writeBooleanArray(new boolean[]{this.isDouble});
        out.writeInt(this.falseCount);
        out.writeBooleanArray(new boolean[]{this.isEmpty});
        out.writeBooleanArray(new boolean[]{this.isValid});
        out.writeBooleanArray(new boolean[]{this.isDone});
        out.writeBooleanArray(new boolean[]{this.isLongPress});
        out.writeInt(this.caseIndex);
        out.writeInt(this.scaleFactor);
        out.writeBooleanArray(new boolean[]{this.isEnumMode});
        out.writeBooleanArray(new boolean[]{this.isWaiting});
    }
}
