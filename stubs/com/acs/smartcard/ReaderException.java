// Stand-in for the ACS smart-card reader SDK (com.acs.smartcard, a vendor jar on no registry).
package com.acs.smartcard;

public class ReaderException extends Exception {

    public ReaderException(String message) {
        super(message);
    }
}
