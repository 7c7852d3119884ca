// Stand-in for the Telpo device SDK's ID/IC card read callback.
package com.common.apiutil.idcard;

import com.common.entity.IdentityMsg;

public interface ReadCallBack {
    void checkIDfailed();

    void checkIDSuccess(IdentityMsg msg);

    void checkICfailed();

    void checkICSuccess(String value);
}
