// Stand-in for the Telpo device SDK's proxy handler that forwards the service's update callback to
// an IMultiReaderUpdateCallBack.
package com.common.callback;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class IMultiReaderUpdateCallBackHandler implements InvocationHandler {
    private final IMultiReaderUpdateCallBack callBack;

    public IMultiReaderUpdateCallBackHandler(IMultiReaderUpdateCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        if ("updateComplete".equals(method.getName()) && callBack != null) {
            callBack.updateComplete((Boolean) args[0]);
        }
        return null;
    }
}
