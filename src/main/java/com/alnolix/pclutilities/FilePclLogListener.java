package com.alnolix.pclutilities;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A listener that writes the log to files in a folder; remove() stops it and load() starts it
 * again.
 */
abstract class FilePclLogListener extends PclLog.Listener {
    /**
     * Atomic so setPath and the logging thread can share the path without locking. It is null
     * until setPath.
     */
    protected AtomicReference<String> mPath = new AtomicReference<>(null);
    protected AtomicBoolean mRemoved = new AtomicBoolean(false);

    FilePclLogListener setPath(String path) {
        mPath.set(path);
        return this;
    }

    @Override
    void load() {
        mRemoved.set(false);
    }

    @Override
    void remove() {
        mRemoved.set(true);
    }
}
