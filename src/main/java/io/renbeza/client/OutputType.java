/*
 * Turns an Output into a value of type T, with optional level, indent and prefix.
 */
package io.renbeza.client;

public interface OutputType<T> {

    T outputFrom(Output output, Integer level, Integer indent, String prefix);

}
