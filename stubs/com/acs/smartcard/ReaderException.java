// Stand-in for the ACS smart card reader SDK (com.acs.smartcard, vendor jar not served): the
// error a reader operation reports.
package com.acs.smartcard;

public class ReaderException extends Exception {

    public ReaderException(String message) {
        super(message);
    }
}
