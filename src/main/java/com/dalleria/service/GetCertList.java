/*
 * Carries a list of certificate entries across a Parcel. writeToParcel writes the list as a typed
 * list, and CREATOR rebuilds it through the private constructor.
 */
package com.dalleria.service;

import app.crash.DebugLog;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class GetCertList implements Parcelable {
	public ArrayList<GetCertList_Parcel> certlist = new ArrayList<GetCertList_Parcel>();

	public GetCertList() {

	}

	private GetCertList(Parcel parcel) {
		// Chaining to this() makes sure certlist exists before readTypedList fills it.
		this();

		readFromParcel(parcel);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public void readFromParcel(Parcel parcel) {
		if (parcel == null) DebugLog.logCert("Service USE 서 readFromParcel Null");
		DebugLog.logCert("Service USE 서 readFromParcel Start");
		// Entries are rebuilt one by one through GetCertList_Parcel.CREATOR, in the order they
		// were written.
		parcel.readTypedList(certlist, GetCertList_Parcel.CREATOR);
		DebugLog.logCert("Service USE 서 readFromParcel End");
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		DebugLog.logCert("Service 서 writeToParcel 인증서 갯수 = " + certlist.size());

		// The flags are not consulted; each entry writes itself with its own writeToParcel.
		dest.writeTypedList(certlist);

		DebugLog.logCert("Service 서 writeToParcel 인증서 갯수 = " + certlist.size());
	}

	public static final Parcelable.Creator<GetCertList> CREATOR = new Parcelable.Creator<GetCertList>() {
		public GetCertList createFromParcel(Parcel parcel) {
			return new GetCertList(parcel);
		}

		public GetCertList[] newArray(int i) {
			return new GetCertList[i];
		}
	};
}
