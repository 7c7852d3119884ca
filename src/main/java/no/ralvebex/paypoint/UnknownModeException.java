/*
 * Checked exception carrying only a message; it adds no fields or behavior.
 */
package no.ralvebex.paypoint;

public class UnknownModeException extends Exception {

  public UnknownModeException(String errorString) {
    super(errorString);
  }

}
