package no.obsavik.mobile.pos.ui.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch listener that tells whether the last touch on a row was a sideways swipe and in which
 * direction; the row's click handler reads it.
 */
public class SwipeDetector implements View.OnTouchListener {

    /**
     * LR means the finger moved left to right (positive deltaX), RL the reverse.
     */
    public enum Action {
        LR,
        RL,
        NONE
    }

    /**
     * In pixels, as MotionEvent.getX reports them; a move of exactly 100 is not a swipe.
     */
    private static final int MIN_DISTANCE = 100;
    /**
     * Only the down and up positions count; moves in between are ignored.
     */
    private float downX;
    private Action action = Action.NONE;

    public boolean swipeDetected() {
        return action != Action.NONE;
    }

    public Action getAction() {
        return action;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every branch returns false so the event is never consumed and the row's click still
        // fires after this records the swipe.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                // Each new touch clears the last result; otherwise a tap after a swipe would still
                // read as one.
                action = Action.NONE;
                return false;
            case MotionEvent.ACTION_UP:
                float deltaX = event.getX() - downX;
                if (Math.abs(deltaX) > MIN_DISTANCE) {
                    action = deltaX > 0 ? Action.LR : Action.RL;
                    return false;
                }
                return false;
            default:
                return false;
        }
    }
}
