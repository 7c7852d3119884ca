/*
 * Checked exception carrying only a message; it adds no fields or behavior.
 */
package no.ralvebex.paypoint;

public class TerminalInBankModeException extends Exception {

  public TerminalInBankModeException(String errorString) {
    super(errorString);
  }

}
