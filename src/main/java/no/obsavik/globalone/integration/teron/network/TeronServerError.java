package no.obsavik.globalone.integration.teron.network;

/**
 * Exception class to indicate that a server error has occurred.
 */
public class TeronServerError extends Exception {

  /**
   * Carries an optional message describing the failure.
   */
  public TeronServerError() {
  }

  public TeronServerError(String message) {
    super(message);
  }

}
