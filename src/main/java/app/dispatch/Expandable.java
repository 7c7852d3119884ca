/*
 * Declares an output that can convert a result builder for an optional Integer idx.
 */
package app.dispatch;

import io.renbeza.client.Output;

public interface Expandable extends Output {
    <T> OutputBuilder<T> convertResult(OutputBuilder<T> conv, Integer idx);
}
