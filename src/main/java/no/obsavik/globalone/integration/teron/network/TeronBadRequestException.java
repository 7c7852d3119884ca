/*
 * Checked exception with an optional message; callers must catch or declare it.
 */
package no.obsavik.globalone.integration.teron.network;

public class TeronBadRequestException extends Exception {

  public TeronBadRequestException() {
  }

  public TeronBadRequestException(String message) {
    super(message);
  }

}
