package app.dispatch;

import io.renbeza.client.Output;

/**
 * Output that can change a receipt builder's result, with an optional index.
 */
public interface Expandable extends Output {
    <T> ReceiptBuilder2<T> convertResult(ReceiptBuilder2<T> conv, Integer idx);
}
