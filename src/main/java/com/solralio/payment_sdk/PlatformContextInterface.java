package com.solralio.payment_sdk;

/**
 * PosInformation.load and store take an implementation of this as their storage context.
 */
public abstract class PlatformContextInterface {
    public abstract void SetInstanceId(String instanceId);

    public abstract void StoreValue(String displayKey, String displayValue);

    public abstract boolean HasStoredValue(String displayKey);

    public abstract String GetStoredValue(String displayKey);

    public abstract void RemoveStoredValue(String displayKey);

    public abstract String GetLocalizedString(LocalizedStringEnum stringId);
}
