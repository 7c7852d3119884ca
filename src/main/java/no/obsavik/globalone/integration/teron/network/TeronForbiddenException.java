/*
 * Checked exception with an optional message, separate so callers can catch it alone.
 */
package no.obsavik.globalone.integration.teron.network;

public class TeronForbiddenException extends Exception {

  public TeronForbiddenException() {
  }

  public TeronForbiddenException(String message) {
    super(message);
  }

}
