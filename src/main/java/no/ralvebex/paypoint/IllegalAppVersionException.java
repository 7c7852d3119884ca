/*
 * Checked exception; a version text "2.1" yields the message "Not legal version: 2.1".
 */
package no.ralvebex.paypoint;

@SuppressWarnings("serial")
public class IllegalAppVersionException extends Exception {

    public IllegalAppVersionException(String str){
        super("Not legal version: " + str);
    }
}
