package fr.garvivia.driver.wrapper;

import fr.garvivia.driver.Error;

/**
 * A native call's status and, when the status is {@link Error#NONE}, its value; the native side fills both.
 */
public class NativeResult<T> {

    private final Error error;
    private final T value;

    public NativeResult(Error error, T value) {
        this.error = error;
        this.value = value;
    }

    public Error getError() {
        return error;
    }

    public T getValue() {
        return value;
    }
}
