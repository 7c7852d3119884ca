/*
 * Assembles one message from chunks, and surplus bytes past its end come back through
 * getRemaining.
 */
package no.obsavik.mobile.pos.display.connection.bluetooth.databuilder;

import java.io.IOException;

public interface DataBuilder<T> {

    void newData(byte[] data) throws IOException;

    T getData() throws IOException;

    boolean isComplete();

    byte[] getRemaining();
}
