package no.obsavik.mobile.pos.display.connection;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Func1;

/**
 * retryWhen function: after each error runs onRetry and resubscribes after the delay, at most
 * maxRetries times (-1 = without end); then the error goes on.
 */
public class RetryWithDelay implements Func1<Observable<? extends Throwable>, Observable<?>> {

    private final int maxRetries;
    private final int retryDelayMillis;
    private final Action0 onRetry;
    /**
     * Never reset, so one instance counts errors across every resubscription and every subscriber
     * it is passed to.
     */
    private int retryCount;

    public RetryWithDelay(int maxRetries, int retryDelayMillis, Action0 onRetry) {
        this.maxRetries = maxRetries;
        this.retryDelayMillis = retryDelayMillis;
        this.onRetry = onRetry;
    }

    @Override
    public Observable<?> call(Observable<? extends Throwable> attempts) {
        return attempts.flatMap(throwable -> {
            // With maxRetries 2, errors one and two are retried and the third goes on; with -1 the
            // count is never raised.
            if (maxRetries >= 0 && ++retryCount > maxRetries) {
                return Observable.error(throwable);
            }
            if (onRetry != null) {
                onRetry.call();
            }
            // The timer's single emission is what makes retryWhen resubscribe.
            return Observable.timer(retryDelayMillis, TimeUnit.MILLISECONDS);
        });
    }
}
