package app.log.json;

import android.os.Handler;

import kotlin.jvm.functions.Function1;

public final class RepeatingHandler {

    /**
     * The block gets the runnable itself and decides after each run whether to repeat.
     */
    public static final Handler postRepeating(Handler $this$postRepeating, long delay, Function1 block) {
        return scheduleRepeating($this$postRepeating, delay, block);
    }

    // First run after one minute, then again every delay ms for as long as the block returns true.
    private static Handler scheduleRepeating(Handler $this$scheduleRepeating, long delay, Function1<? super Runnable, Boolean> block) {
        // The first run waits a fixed 60000 ms whatever delay is given; delay only spaces the
        // later runs.
        $this$scheduleRepeating.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A false result stops the cycle, because nothing is posted again.
                if (block.invoke(this)) {
                    $this$scheduleRepeating.postDelayed(this, delay);
                }
            }

        }, 60000L);
        return $this$scheduleRepeating;
    }
}
