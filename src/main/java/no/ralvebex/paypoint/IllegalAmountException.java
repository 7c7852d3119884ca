/*
 * Checked exception carrying only the caller's message about an amount.
 */
package no.ralvebex.paypoint;

@SuppressWarnings("serial")
public class IllegalAmountException extends Exception {
	public IllegalAmountException(String param){
		super(param);
	}
}
