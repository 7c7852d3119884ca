/*
 * Declares a disposable whose dispose takes a boolean, plus a static helper that fills in that
 * argument when a caller leaves it out.
 */
package app.dispatch;

import app.util.Disposable;

/**
 * A {@link Disposable} that can be disposed with a flag.
 */
public interface DisposableSession extends Disposable {
    void dispose(boolean dispose);

    @Override
    boolean getDisposed();

    final class DefaultImpls {
        /**
         * Bit 1 of the mask means the argument was omitted, so false is used. A non-null marker
         * makes the call throw instead.
         */
        public static void dispose$default(DisposableSession session, boolean dispose, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: dispose");
            }
            session.dispose((mask & 1) != 0 ? false : dispose);
        }
    }
}
