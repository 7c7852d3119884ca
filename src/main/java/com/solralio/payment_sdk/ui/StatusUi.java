package com.solralio.payment_sdk.ui;

import com.solralio.payment_sdk.Status;

/**
 * A status made by the SDK's screens for the commerce listener.
 */
public class StatusUi extends Status {

    /**
     * Fields are final and returned unchanged. Null strings and any int status are accepted
     * without checks.
     */
    private final String mSessionId;
    private final String mType;
    private final String mMessage;
    private final int mStatus;

    public StatusUi(String sessionId, String type, String message, int status) {
        mSessionId = sessionId;
        mType = type;
        mMessage = message;
        mStatus = status;
    }

    @Override
    public int getStatus() {
        return mStatus;
    }

    @Override
    public String getMessage() {
        return mMessage;
    }

    @Override
    public String getType() {
        return mType;
    }

    @Override
    public String getSessionId() {
        return mSessionId;
    }
}
