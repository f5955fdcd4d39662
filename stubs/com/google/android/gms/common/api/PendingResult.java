// Stand-in for Google Play services' PendingResult: hands its result, when it has one, to the callback at once.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /**
     * Unlike Play services, the timeout is ignored.
     */
    public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) {
        if (result != null) {
            callback.onResult(result);
        }
    }
}
