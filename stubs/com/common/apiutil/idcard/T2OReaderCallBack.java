// Stand-in for the Telpo device SDK's ID reader module update callback.
package com.common.apiutil.idcard;

public interface T2OReaderCallBack {
    void updateComplete(boolean success);
}
