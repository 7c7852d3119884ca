/*
 * Checked exception carrying only a message; it adds no fields or behavior.
 */
package no.ralvebex.paypoint;

public class TerminalInLocalModeException extends Exception {

  public TerminalInLocalModeException(String errorString) {
    super(errorString);
  }

}
