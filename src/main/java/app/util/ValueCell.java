/*
 * Mutable cell whose timestamp, value and version are guarded by one private lock. setValue stamps
 * the current time and bumps the version; a null timestamp marks the cell as empty, which
 * setIfAbsent checks and clear restores without resetting the version.
 */
package app.util;

public final class ValueCell<T> extends PointInTime<T> {

    private Long timestamp;
    private T value;
    private int version;
    private final Object lock;

    public final ValueCell<T> setValue(T value) {
        synchronized (lock) {
            this.timestamp = System.currentTimeMillis();
            this.value = value;
            this.version = getVersion() + 1;
        }
        return this;
    }

    public final boolean setIfAbsent(T value) {
        synchronized (lock) {
            // The lock is reentrant, so the nested setValue takes it again and the check and the
            // write happen as one step.
            if (millis() != null) return false;
            setValue(value);
        }
        return true;
    }

    @Override
    public Long millis() {
        synchronized (lock) {
            return this.timestamp;
        }
    }

    @Override
    public T rawValue() {
        synchronized (lock) {
            return this.value;
        }
    }

    public final int getVersion() {
        synchronized (lock) {
            return this.version;
        }
    }

    public final PointInTime<T> clear() {
        synchronized (lock) {
            timestamp = null;
            value = null;
        }
        return this;
    }

    public final PointInTime<T> snapshot() {
        return new ResolvedValue<T>(millis(), rawValue());
    }

    public ValueCell() {
        super();
        this.lock = new Object();
    }
}
