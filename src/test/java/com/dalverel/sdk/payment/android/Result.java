/*
 * Test callback that keeps the success value or the error for later assertions; done() turns true
 * once either is set, though a null success leaves it false.
 */
package com.dalverel.sdk.payment.android;

import com.dalverel.sdk.payment.IswCallback;

/** A caller's top-level callback that keeps what it receives. */
public class Result<T> extends IswCallback<T> {
    public T value;
    public Exception error;

    @Override
    public void onSuccess(T value) {
        this.value = value;
    }

    @Override
    public void onError(Exception error) {
        this.error = error;
    }

    public boolean done() {
        return value != null || error != null;
    }
}
