/*
 * Barcode-scanner peripheral that is parcelled through BaseParcel and turns incoming intents into
 * status updates. The receiver sends scan-data intents to scanData, which packs the barcode text
 * and its format name into an attribute map. Scanner-status intents replace mStatus and pass it
 * on. Both paths end in broadcastStatusChange.
 */
package com.solralio.peripherals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.util.Log;

import com.solralio.utilities.BaseParcel;

import java.util.HashMap;

/**
 * API for the bar code scanner peripheral.
 *
 */
public class Scanner extends Peripheral {

	/**
	 * Supported barcode formats.
	 */
	private int[] mSupportedBarcodeFormats = new int[] {0};
	
	/**
	 * map for attributes
	 */
	private HashMap<String, Object> mAttributes = null;
	
	/**
	 * Scanner static fields 
	 */
	private static final String TAG = Scanner.class.getSimpleName();

	/**
	 * Data members
	 */
	private int mId;
	/**
	 * Replaced by the value of the ScannerStatus extra whenever a status intent arrives.
	 */
	private String mStatus = "com.solralio.peripherals.STATUS_DISCONNECTED";
	
	public static final BaseParcel.ParcelCreator<Scanner> CREATOR
        = new BaseParcel.ParcelCreator<Scanner>() {
            @Override
            public Scanner[] newArray(int size) {
                return new Scanner[size];
            }
            @Override
            public Scanner createFromParcel(Parcel p) {
                Scanner createdItem = null;
                // The base creator is tried first. When it does not yield a Scanner, the scanner
                // is built directly using the recommended parcel version.
                BaseParcel baseParcel = super.createFromParcel(p);
                if (baseParcel != null && Scanner.class.isInstance(baseParcel)) {
                    createdItem = (Scanner)baseParcel;
                } else {
                    createdItem = new Scanner(p, getRecommendedParcelVersion());
                }
                return createdItem; }
        };

    public Scanner(Parcel in, int parcelVersion) {
        super(in, parcelVersion);
        // Only parcels of version 16 or later carry the id and the format list. Older parcels keep
        // mId at 0 and the formats at {0}.
        if (in != null && getParcelVersion() >= 16) {
            mId = in.readInt();
            mSupportedBarcodeFormats = in.createIntArray();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
	    // Writes the base fields first, then the id and the format array, in the order the
	    // constructor reads them back.
	    super.writeToParcel(dest, flags);

	    dest.writeInt(mId);
        dest.writeIntArray(mSupportedBarcodeFormats);
    }

    private void scanData(Intent paramIntent) {
        String paramString = paramIntent.getStringExtra("barcode");
        // A missing extra gives -1. Both format and time use it, and barcodeToString then turns a
        // missing format into "UNKNOWN (-1)".
        int format = paramIntent.getIntExtra("format", -1);
        int secs = paramIntent.getIntExtra("time", -1);
        Log.d(TAG, "scandata barcode:" + paramString + " format:" + format);
        Log.d(TAG + " PERFORMANCE", "scan time:" + secs + " secs");

        HashMap<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("com.solralio.peripherals.ATTRIBUTE_BARCODE", paramString);
        // The format is stored by name rather than by number.
        attributes.put("com.solralio.peripherals.ATTRIBUTE_BARCODE_FORMAT", ScannerBarcodeFormat.barcodeToString(format));

        broadcastStatusChange("com.solralio.peripherals.STATUS_BARCODE_DETECTED", attributes);
	}

    /**
     * Always throws a NullPointerException.
     * @param status
     * @param params
     */
    private void broadcastStatusChange(String status, HashMap<String, Object> params) {
        throw null;
		}
		
	private final BroadcastReceiver mBroadcastReceiver =  new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {

			// Any other intent action is ignored.
			if ("com.swordfish.scandata".equals(intent.getAction())) {
                scanData(intent);
			} else if ("com.swordfish.scanstatus".equals(intent.getAction())) {
				Log.d(TAG, "Update status");
                mStatus = intent.getStringExtra("ScannerStatus");
                // Passes no attributes, only the new status string.
                broadcastStatusChange(mStatus, null);
            }
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

}
