/*
 * Message from HostCommunicator to its listener: type 4 carries a prefixed received frame and type
 * 5 a five-byte status. The given array is stored and returned as is.
 */
package no.ralvebex.paypoint;

import java.util.EventObject;

/**
 * Comhost event
 */
final class OutboundEvent extends EventObject {

  private final int type;
  private final byte[] data;

  /**
   * Contructor
   */
  public OutboundEvent(Object source, int type) {
    super(source);
    this.type = type;
    data = null;
  }

  /**
   * Contructor
   */
  public OutboundEvent(Object source, int type, byte[] data) {
    super(source);
    this.type = type;
    this.data = data;
  }

  /**
   * Returns event type
   */
  public final int getType() {
    return type;
  }

  /**
   * Returns data
   */
  public final byte[] getData() {
    return data;
  }

}
