// Stand-in for the Telpo device SDK's NoClassObjectsException: the service implementation of a
// reader could not be loaded.
package com.common.apiutil;

public class NoClassObjectsException extends Exception {
    public NoClassObjectsException() {
        super("No class objects of the Telpo service");
    }
}
