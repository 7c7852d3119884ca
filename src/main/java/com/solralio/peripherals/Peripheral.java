package com.solralio.peripherals;

import android.os.Parcel;
import android.os.Parcelable;

import com.solralio.utilities.BaseParcel;

/**
 * Top-level class of all peripheral APIs. 
 *
 */
public abstract class Peripheral extends BaseParcel {

//an empty implementation, inheritors will have to create their custom implementations
    public static final Parcelable.Creator<Peripheral> CREATOR = new BaseParcel.ParcelCreator<Peripheral>();

    public Peripheral() {
        super();
    }

    /**
     * Hands the parcel and its version to BaseParcel, which reads the shared fields before any
     * subclass fields.
     */
    public Peripheral(Parcel in, int parcelVersion) {
        super(in, parcelVersion);
    }

}
