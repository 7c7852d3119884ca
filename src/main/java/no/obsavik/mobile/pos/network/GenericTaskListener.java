package no.obsavik.mobile.pos.network;

/**
 * Callback for a task that reports only success or failure, with no result.
 */
public interface GenericTaskListener {

    void onComplete();

    void onError();
}
