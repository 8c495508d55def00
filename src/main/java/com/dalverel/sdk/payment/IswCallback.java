package com.dalverel.sdk.payment;

import java.io.Serializable;

/**
 * Receives the result of an SDK call on the main thread: the response, or the exception that
 * stopped it. Serializable because the dialogs carry it in their argument bundles.
 */
public abstract class IswCallback<T> implements Serializable {

    /**
     * Called on the main thread with the call's response.
     */
    public abstract void onSuccess(T response);

    /**
     * Called instead of onSuccess when the call failed, with its exception.
     */
    public abstract void onError(Exception error);
}
