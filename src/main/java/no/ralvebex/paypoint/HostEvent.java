/*
 * Immutable queue entry for HostCommunicator: an integer type plus an optional byte array, which
 * stays null with the two-argument constructor and is stored without copying.
 */
package no.ralvebex.paypoint;

import java.util.EventObject;

final class HostEvent extends EventObject {

  private final int type;
  private final byte[] data;

  /**
   * Contructor
   */
  public HostEvent(Object source, int type) {
    super(source);
    this.type = type;
    data = null;
  }

  /**
   * Contructor
   */
  public HostEvent(Object source, int type, byte[] data) {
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
