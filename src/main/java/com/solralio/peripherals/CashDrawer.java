/*
 * Parcelable cash drawer whose parcel carries only an int id. The status string is not written, so
 * a rebuilt instance keeps its default value.
 */
package com.solralio.peripherals;

import android.os.Parcel;
import android.os.Parcelable;

public class CashDrawer extends Peripheral {

	private static final String TAG = CashDrawer.class.getSimpleName();
	
	private String mStatus = "com.solralio.peripherals.STATUS_DISCONNECTED";
	
	private int mId = 1;


	public static final Parcelable.Creator<CashDrawer> CREATOR
    = new Parcelable.Creator<CashDrawer>() {

		@Override
		public CashDrawer createFromParcel(Parcel in) {
			return new CashDrawer(in);
		}

		@Override
		public CashDrawer[] newArray(int size) {
            return new CashDrawer[size];
		}
	};


	/**
	 * Creates an instance from a parcel.
	 */
	CashDrawer(Parcel in) {
		readFromParcel(in);
	}
	
	/**
	 * Reads the contents of a parcel.
	 */
	private void readFromParcel(Parcel in) {
		// Must mirror writeToParcel: exactly one int, and no base-class fields.
		mId = in.readInt();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mId);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
}
