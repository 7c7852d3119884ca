// Stand-in for the Telpo device SDK's CardReader base class: the local ICCardReader back end or a
// reader object of the Telpo service package reached by reflection.
package com.common.apiutil.reader;

import com.common.apiutil.CommonException;

import java.lang.reflect.InvocationTargetException;

public class CardReader {
    protected static int mSlot = 0;
    protected ICCardReader icCardReader = null;
    protected Class<?> clazz = null;
    protected Object owner = null;

    /**
     * Powers the card in the slot; the local back end opens it as a CPU card.
     */
    public synchronized boolean open() {
        if (icCardReader != null) {
            try {
                icCardReader.open(0, mSlot);
                return true;
            } catch (CommonException e) {
                e.printStackTrace();
                return false;
            }
        }
        try {
            return (Boolean) clazz.getMethod("open").invoke(owner);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException | NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }
}
