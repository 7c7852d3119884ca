package com.solralio.vim.internal.mapping;

import com.solralio.vim.api.listeners.ResultListener;
import com.solralio.vim.internal.protocol.DialogueSession;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.NexoSaleToPOIRequest;

/**
 * Holds the Nexo request of a dialogue session, an optional follow up request
 * and the associated result listener of the requester.
 */
public class NexoRequestHolder implements DialogueSession {

    /**
     * A single listener serves both the request and the follow-up request. Setting either one
     * replaces it.
     */
    private NexoSaleToPOIRequest nexoRequest;
    private NexoSaleToPOIRequest nexoFollowUpRequest;
    private ResultListener resultListener;
    /**
     * A new holder starts ready.
     */
    private boolean ready = true;

    /**
     * Returns whether the holder is ready for use.
     */
    public boolean isReady() {
        return ready;
    }

    /**
     * Sets whether the holder is ready for use.
     */
    @Override
    public void setEnabled(boolean enable) {
        ready = enable;
    }

    /**
     * Returns an NexoSaleToPOIRequest to be forwarded to the terminal
     */
    public NexoSaleToPOIRequest getNexoRequest() {
        return nexoRequest;
    }

    /**
     * Returns a follow up NexoSaleToPOIRequest to be forwarded to the terminal.
     * It may be null, if follow up is not needed.
     */
    public NexoSaleToPOIRequest getNexoFollowUpRequest() {
        return nexoFollowUpRequest;
    }

    /**
     * This sets a new request to process by terminal and stores the associated
     * result listener.
     * @param nexoRequest new request to process
     * @param resultListener corresponding result listener
     */
    public void setNexoRequest(NexoSaleToPOIRequest nexoRequest, ResultListener resultListener) {
        this.nexoRequest = nexoRequest;
        this.resultListener = resultListener;
    }

    /**
     * This sets a new follow up request to process by terminal and stores the associated
     * result listener.
     * @param nexoFollowUpRequest new request to process
     * @param resultListener corresponding result listener
     */
    public void setNexoFollowUpRequest(NexoSaleToPOIRequest nexoFollowUpRequest, ResultListener resultListener) {
        this.nexoFollowUpRequest = nexoFollowUpRequest;
        this.resultListener = resultListener;
    }

    /**
     * Removes any nexo request from holder
     */
    @Override
    public void suspend() {
        // Clears only the main request and the listener. A follow-up request survives, so
        // isPending can stay true while supports returns false.
        nexoRequest = null;
        resultListener = null;
    }

    /**
     * removes any nexo follow up request from holder
     */
    @Override
    public void resume() {
        // Clears only the follow-up and the listener, leaving any main request in place.
        nexoFollowUpRequest = null;
        resultListener = null;
    }

    /**
     * removes any nexo request from holder and enable
     * holder for usage.
     */
    @Override
    public void terminate() {
        // Resets everything and marks the holder ready again, regardless of the earlier setEnabled
        // calls.
        ready = true;
        nexoRequest = null;
        nexoFollowUpRequest = null;
        resultListener = null;
    }

    /**
     * @return true holder contains request to process.
     */
    @Override
    public boolean isBusy() {
        return nexoRequest != null;
    }

    /**
     * @return true holder contains follow up request to process.
     */
    @Override
    public boolean isPending() {
        return nexoFollowUpRequest != null;
    }

    /**
     * compares the requested type with the type of the stored result listener
     * @param resultListenerType result listener type of the requester.
     * @return true the type of the listener of the holder is a sub type of the requested listener type
     */
    @Override
    public boolean supports(Class<?> resultListenerType) {
        // Returns false when no listener is stored. Otherwise the stored listener must be the
        // requested type or a subtype of it.
        return resultListener != null && resultListenerType.isAssignableFrom(resultListener.getClass());
    }

    /**
     * returns the result listener of the holder cast to the requested type
     * @param resultListenerType result listener type of the requester.
     * @return listener
     */
    @Override
    public <T> T getService(Class<T> resultListenerType) {
        // Returns null when no listener is stored. A listener of an incompatible type throws
        // ClassCastException, so call supports first.
        return resultListenerType.cast(resultListener);
    }
}
