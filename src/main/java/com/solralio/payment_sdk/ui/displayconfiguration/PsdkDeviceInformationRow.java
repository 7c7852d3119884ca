package com.solralio.payment_sdk.ui.displayconfiguration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;

import com.solralio.payment_sdk.PsdkDeviceInformation;
import com.solralio.payment_sdk.R;

import java.util.Objects;

/**
 * One selectable or displayable line in the device configuration list: observable title, value and
 * icon for data binding, plus the device it stands for.
 */
public class PsdkDeviceInformationRow {
    public enum ConnectionType {
        USB,
        BLUETOOTH,
        NETWORK,
        UNKNOWN,
        NONE
    }

    static final int UNKNOWN_TITLE_KEY = -1;

    private final ObservableField<String> mTitle;
    private final ObservableField<String> mValue;
    private final ObservableBoolean mHasInformation;
    private final ObservableInt mIconResourceId;
    private final int mTitleKey;
    private ConnectionType mConnectionType;
    private PsdkDeviceInformation mPsdkDeviceInformation;

    public ObservableField<String> getTitle() {
        return mTitle;
    }

    public ObservableField<String> getValue() {
        return mValue;
    }

    /**
     * Retrieve the resource id of the icon which represents the connection type of the device
     * @return Value which a binding should use to retrieve the correct icon for this row
     */
    public ObservableInt getIconResourceId() {
        return mIconResourceId;
    }

    /**
     * Get the PsdkDeviceInformation for this row which holds the information about the
     * terminal configured by this row.
     * @return PsdkDeviceInformation for the configured terminal, null if no terminal is configured
     * in this row.
     */
    public PsdkDeviceInformation getDeviceInformation() {
        return mPsdkDeviceInformation;
    }

    PsdkDeviceInformationRow() {
        this(UNKNOWN_TITLE_KEY);
    }

    PsdkDeviceInformationRow(final int titleKey) {
        mTitleKey = titleKey;
        mTitle = new ObservableField<>();
        mValue = new ObservableField<>();
        mHasInformation = new ObservableBoolean();
        mIconResourceId = new ObservableInt();
    }

    void setTitle(final String title) {
        mTitle.set(title);
    }

    boolean setValue(final String value) {
        // Only a real change notifies observers and flips visibility; returns whether anything
        // changed so callers can tell if a refresh is needed.
        if (!Objects.equals(mValue.get(), value)) {
            Log.v("PsdkDeviceInformationRo", "Setting value for " + print() + " to " + value);
            mValue.set(value);
            // Null or empty text marks the row as having no information, which hides it in the
            // list.
            mHasInformation.set(!TextUtils.isEmpty(value));
            return true;
        }
        return false;
    }

    void prepareTitleValue(final Context context) {
        // An explicit title wins; the resource lookup happens at most once, and rows built without
        // a key keep a null title.
        if (mTitle.get() == null && mTitleKey != UNKNOWN_TITLE_KEY) {
            setTitle(context.getResources().getString(mTitleKey));
        }
    }

    /**
     * Get key used to lookup the title for this row
     * @return Title key value
     */
    int getTitleKey() {
        return mTitleKey;
    }

    /**
     * Retrieve the reactive boolean which indicates whether there is information for this row.
     * @return Reactive boolean to indicate availability of information
     */
    ObservableBoolean hasInformation() {
        return mHasInformation;
    }

    ConnectionType getConnectionType() {
        return mConnectionType;
    }

    void setConnectionType(final ConnectionType connectionType) {
        // The icon is derived from the type on every set, so the two never drift apart.
        mConnectionType = connectionType;
        configureIconResourceId();
    }

    public void setDeviceInformation(final PsdkDeviceInformation deviceInformation) {
        mPsdkDeviceInformation = deviceInformation;
    }

    /**
     * Sets the most appropriate resource id for the given connection type
     */
    private void configureIconResourceId() {
        // Zero is kept for null, UNKNOWN and NONE, leaving the binding with no icon.
        int iconResourceId = 0;
        if (mConnectionType != null) {
            switch (mConnectionType) {
                case USB:
                    iconResourceId = R.drawable.ic_usb_device;
                    break;
                case BLUETOOTH:
                    iconResourceId = R.drawable.ic_bluetooth_device;
                    break;
                case NETWORK:
                    iconResourceId = R.drawable.ic_network_device;
                    break;
                case NONE:
                    // NONE also hides the row; it then falls through to default on purpose,
                    // leaving the icon at zero.
                    mHasInformation.set(false);
                default:
                    break;
            }
        }
        // Setting only on change avoids a needless property-changed notification to the binding.
        if (mIconResourceId.get() != iconResourceId) {
            mIconResourceId.set(iconResourceId);
        }
    }

    @SuppressLint("DefaultLocale")
    String print() {
        return String.format("%s:%s:%s", mTitle.get(), mValue.get(), Boolean.toString(mHasInformation.get()));
    }

}
