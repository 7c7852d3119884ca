/*
 * Holds the description of one payment device as final fields that the constructor fills once and
 * the getters read back. PaymentSdkInterface returns an instance from getDeviceInformation and
 * takes one in UseDevice. The class also defines string constants. Each *_KEY constant and
 * PCI_REBOOT_TIMESTAMP hold their own name as their value, while DEVICE_ADDRESS_TYPE_BTPAN and
 * ACCEPT_ANY_DEVICE_VALUE hold short literal values.
 */
package com.solralio.payment_sdk;

import java.util.ArrayList;

/**
 * Declared final and offers no setters, so its fields cannot be reassigned after construction. The
 * two list fields still point at lists that the caller can change.
 */
public final class PsdkDeviceInformation {

    /**
     * Constant key names for "known" attribute names
     */
    public static final String DEVICE_CONNECTION_TYPE_KEY = "DEVICE_CONNECTION_TYPE_KEY";
    /**
     * The value of each *_KEY constant is identical to its constant name. Code that builds a
     * configuration map can therefore use either the constant or the literal string.
     */
    public static final String DEVICE_ADDRESS_KEY = "DEVICE_ADDRESS_KEY";
    public static final String DEVICE_MAC_ADDRESS_KEY = "DEVICE_MAC_ADDRESS_KEY";
    public static final String DEVICE_ADDRESS_TYPE_KEY = "DEVICE_ADDRESS_TYPE_KEY";
    public static final String DEVICE_SERIAL_NUMBER_KEY = "DEVICE_SERIAL_NUMBER_KEY";
    public static final String DEVICE_MODEL_KEY = "DEVICE_MODEL_KEY";
    public static final String DEVICE_HAS_NAVIGATOR_KEY = "DEVICE_HAS_NAVIGATOR_KEY";
    public static final String DEVICE_LOGICAL_ID_KEY = "DEVICE_LOGICAL_ID_KEY";
    public static final String DEVICE_STATE_KEY = "DEVICE_STATE_KEY";
    public static final String UNSOLICITED_PORT_KEY = "UNSOLICITED_PORT_KEY";
    public static final String HOTSPOT_ADDRESS_KEY = "HOTSPOT_ADDRESS_KEY";

    /**
     * Reboot timestamp
     */
    public static final String PCI_REBOOT_TIMESTAMP = "PCI_REBOOT_TIMESTAMP";

    /**
     * Address type
     */
    public static final String DEVICE_ADDRESS_TYPE_BTPAN = "BTPAN";


    /**
     * Keyword for use in payment polling configuration
     * If your MAC, Serial number or other data is unknown or you want to accept first found device
     * discovered for some identifier, use this with symbol as a value
     */
    public static final String ACCEPT_ANY_DEVICE_VALUE = "*";

    /**
     * Source data
     */
    final String mAddress;
    /**
     * These fields have no access modifier, so other classes in this package can read them
     * directly as well as through the getters.
     */
    final String mMacAddress;
    final String mAddressType;
    final String mConnectionType;

    /**
     * TID Source data
     */
     final String mPciRebootTimestamp;

    /**
     * Device data obtained from discovery
     */
    final String mSerialNumber;
    final String mModel;

    /**
     * Data obtained through discovery
     */
    final Boolean mHasNavigator;

    /**
     * Payment application data
     */
    final String mPaymentProtocol;
    final String mPaymentAppName;
    final String mPaymentAppVersion;

    /**
     * Identifier giving the meaning to the devices, allows to group the same devices
     */
    final String mLogicalDeviceId;

    /**
     * Current state of the PaymentDevice
     */
    final PaymentDeviceState mState;

    /**
     * This is a primitive boolean, so it can never be null. Every other flag or count here is
     * boxed and may be null.
     */
    final boolean mIsListening;

    /**
     * List of merchant configurations
     */
    final ArrayList<Merchant> mMerchantConfig;

    /**
     * List of threshold values for pending SAF transactions
     */
    final ArrayList<AllowedPendingSAFAmount> mAllowedPendingSAFAmount;

    /**
     * Because the type is a boxed Integer, null is a possible value and stays distinct from a
     * count of 0.
     */
    final Integer mAllowedPendingSAFTransactionCount;

    /**
     * Every argument is stored as given, with no null checks and no validation. The parameter
     * order differs from the field order: connectionType comes before address, and
     * pciRebootTimestamp comes after merchantConfig. Positional callers must follow this
     * signature, not the order of the field declarations.
     */
    public PsdkDeviceInformation(String connectionType, String address, String macAddress, String addressType, String serialNumber, String model, Boolean hasNavigator, String paymentProtocol, String paymentAppName, String paymentAppVersion, String logicalDeviceId, PaymentDeviceState state, boolean isListening, ArrayList<Merchant> merchantConfig, String pciRebootTimestamp, ArrayList<AllowedPendingSAFAmount> allowedPendingSAFAmount, Integer allowedPendingSAFTransactionCount) {
        this.mConnectionType = connectionType;
        this.mAddress = address;
        this.mMacAddress = macAddress;
        this.mAddressType = addressType;
        this.mSerialNumber = serialNumber;
        this.mModel = model;
        this.mHasNavigator = hasNavigator;
        this.mPaymentProtocol = paymentProtocol;
        this.mPaymentAppName = paymentAppName;
        this.mPaymentAppVersion = paymentAppVersion;
        this.mLogicalDeviceId = logicalDeviceId;
        this.mState = state;
        this.mIsListening = isListening;
        // Both lists are assigned by reference, not copied. Later changes the caller makes to them
        // show up through the getters and in toString.
        this.mMerchantConfig = merchantConfig;
        this.mPciRebootTimestamp = pciRebootTimestamp;
        this.mAllowedPendingSAFAmount = allowedPendingSAFAmount;
        this.mAllowedPendingSAFTransactionCount = allowedPendingSAFTransactionCount;
    }

    public String getConnectionType() { return mConnectionType; }

    public String getAddress() {
        return mAddress;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    public String getAddressType() {
        return mAddressType;
    }

    public String getSerialNumber() {
        return mSerialNumber;
    }


    public String getModel() {
        return mModel;
    }

    /**
     * Returns a Boolean that may be null. Assigning it straight to a primitive boolean would throw
     * a NullPointerException when it is null.
     */
    public Boolean getHasNavigator() {
        return mHasNavigator;
    }

    public String getPaymentProtocol() {
        return mPaymentProtocol;
    }

    public String getPaymentAppName() {
        return mPaymentAppName;
    }

    public String getPaymentAppVersion() {
        return mPaymentAppVersion;
    }

    public String getLogicalDeviceId() {
        return mLogicalDeviceId;
    }

    public PaymentDeviceState getState() {
        return mState;
    }

    public boolean getIsListening() { return mIsListening; }

    /**
     * Returns the same list object that is held in the field. Adding or removing items through it
     * changes what this instance reports from then on.
     */
    public ArrayList<Merchant> getMerchantConfig() {
        return mMerchantConfig;
    }
    public String getPciRebootTimestamp() {
        return mPciRebootTimestamp;
    }

    public ArrayList<AllowedPendingSAFAmount> getAllowedPendingSAFAmount() {
        return mAllowedPendingSAFAmount;
    }

    /**
     * May return null. Callers should check for null before unboxing, or treat null as a missing
     * limit rather than as 0.
     */
    public Integer getAllowedPendingSAFTransactionCount() {
        return mAllowedPendingSAFTransactionCount;
    }

    @Override
    public String toString() {
        // Builds the text by string concatenation, so null fields print as "null". The lists print
        // through ArrayList.toString, which calls each element's own toString. The output includes
        // every field, including the serial number and the MAC address.
        return "PsdkDeviceInformation{" +
                "mConnectionType=" + mConnectionType +
                ",mAddress=" + mAddress +
                ",mMacAddress=" + mMacAddress +
                ",mAddressType=" + mAddressType +
                ",mSerialNumber=" + mSerialNumber +
                ",mModel=" + mModel +
                ",mHasNavigator=" + mHasNavigator +
                ",mPaymentProtocol=" + mPaymentProtocol +
                ",mPaymentAppName=" + mPaymentAppName +
                ",mPaymentAppVersion=" + mPaymentAppVersion +
                ",mLogicalDeviceId=" + mLogicalDeviceId +
                ",mState=" + mState +
                ",mIsListening=" + mIsListening +
                ",mMerchantConfig=" + mMerchantConfig +
                ",mPciRebootTimestamp=" + mPciRebootTimestamp +
                ",mAllowedPendingSAFAmount=" + mAllowedPendingSAFAmount +
                ",mAllowedPendingSAFTransactionCount=" + mAllowedPendingSAFTransactionCount +
                "}";
    }
}
