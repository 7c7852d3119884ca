// Stand-in for the Telpo device SDK's multi reader firmware update callback.
package com.common.callback;

public interface IMultiReaderUpdateCallBack {
    void updateComplete(boolean success);
}
