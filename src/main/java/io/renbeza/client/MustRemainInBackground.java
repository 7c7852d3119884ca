/*
 * Interface over ProcessingAction that declares no methods of its own.
 */
package io.renbeza.client;

public interface MustRemainInBackground<R> extends ProcessingAction<R> {
}
