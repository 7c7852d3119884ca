/*
 * Fixed pair of timestamp and value returned as millis and rawValue, as produced by
 * ValueCell.snapshot; either may be null.
 */
package app.util;

public final class ResolvedValue<T> extends PointInTime<T> {

    private final Long timestamp;
    private final T value;

    @Override
    public Long millis() {
        return this.timestamp;
    }

    @Override
    public T rawValue() {
        return this.value;
    }

    public ResolvedValue(Long timestamp, T value) {
        super();
        this.timestamp = timestamp;
        this.value = value;
    }
}
