/*
 * Parcels one certificate as raw bytes plus its path. The read side must consume fields in exactly
 * the write order: an int length, the byte array, then the string.
 */
package com.dalleria.service;

import app.crash.DebugLog;

import android.os.Parcel;
import android.os.Parcelable;

public final class GetCertList_Parcel implements Parcelable {
	public byte[] cert;
	public String certpath;

	public GetCertList_Parcel() {
	}

	private GetCertList_Parcel(Parcel parcel) {
		readFromParcel(parcel);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public void readFromParcel(Parcel parcel) {
		DebugLog.logCert("Service readFromParcel Start");

		// The leading int sizes the array. readByteArray requires the target length to match the
		// stored length, or it throws.
		int certlength = parcel.readInt();
		cert = new byte[certlength];

		parcel.readByteArray(cert);

		DebugLog.logCert("cert 길이 = " + cert.length);

		certpath = parcel.readString();

		DebugLog.logCert("certpath =  " + certpath);

		DebugLog.logCert("Service readFromParcel End");
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		DebugLog.logCert("Service writeToParcel Start");

		DebugLog.logCert("cert 길이 = " + cert.length);
		// Throws a NullPointerException when cert is null, because the length is read before
		// anything else is written.
		dest.writeInt(cert.length);
		dest.writeByteArray(cert);

		DebugLog.logCert("certpath =  " + certpath);
		// A null certpath is written as null and read back as null.
		dest.writeString(certpath);

		DebugLog.logCert("Service writeToParcel End");
	}

	public static final Parcelable.Creator<GetCertList_Parcel> CREATOR = new Parcelable.Creator<GetCertList_Parcel>() {
		public GetCertList_Parcel createFromParcel(Parcel parcel) {
			return new GetCertList_Parcel(parcel);
		}

		public GetCertList_Parcel[] newArray(int i) {
			return new GetCertList_Parcel[i];
		}
	};
}
