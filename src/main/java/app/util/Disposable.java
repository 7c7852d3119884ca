/*
 * Reports through getDisposed whether an object has been disposed.
 */
package app.util;

public interface Disposable {
    boolean getDisposed();

}
