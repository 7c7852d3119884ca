// Stand-in for the Telpo device SDK's CommonException (the vendor jar is not served).
package com.common.apiutil;

public class CommonException extends Exception {
    public CommonException() {
        super();
    }

    public CommonException(String message) {
        super(message);
    }
}
