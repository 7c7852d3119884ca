package no.obsavik.globalone.integration.garvivia.network;

/**
 * You are trying to request operations that are forbidden.
 */
public class GarviviaForbiddenException extends Exception {
  /**
   * Raised when the requested operation is forbidden.
   */
  public GarviviaForbiddenException() {}

  public GarviviaForbiddenException(String message) {
    super(message);
  }
}
