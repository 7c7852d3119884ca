/*
 * Checked exception carrying only a message; it adds no fields or behavior.
 */
package no.ralvebex.paypoint;

public class UnknownTransactionCodeException extends Exception {

  public UnknownTransactionCodeException(String errorString) {
    super(errorString);
  }

}
