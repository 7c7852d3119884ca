// Stand-in for the Telpo device SDK's CardReader base class: the local ICCardReader back end or a
// reader object of the Telpo service package reached by reflection.
package com.common.apiutil.reader;

import java.lang.reflect.InvocationTargetException;

public class CardReader {
    protected static int mSlot = 0;
    protected ICCardReader icCardReader = null;
    protected Class<?> clazz = null;
    protected Object owner = null;

    public synchronized boolean open() {
        try {
            return (Boolean) clazz.getMethod("open").invoke(owner);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException | NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }
}
