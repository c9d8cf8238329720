// Stands in for the services library's BasePendingResult: holds one result and delivers it to the callback on the main thread.
package com.google.android.gms.common.api.internal;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import java.util.concurrent.TimeUnit;

public abstract class BasePendingResult<R extends Result> extends PendingResult<R> {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private R result;
    private ResultCallback<? super R> callback;
    private boolean delivered;

    /** The result given when none arrives in time. */
    protected abstract R createFailedResult(Status status);

    /** The first result wins; later ones are dropped. */
    public final void setResult(R result) {
        if (this.result != null) return;
        this.result = result;
        deliver();
    }

    @Override
    public void setResultCallback(ResultCallback<? super R> callback) {
        this.callback = callback;
        deliver();
    }

    @Override
    public void setResultCallback(ResultCallback<? super R> callback, long maxTime, TimeUnit timeUnit) {
        setResultCallback(callback);
        if (result == null) {
            handler.postDelayed(() -> setResult(createFailedResult(Status.RESULT_TIMEOUT)), timeUnit.toMillis(maxTime));
        }
    }

    private void deliver() {
        if (callback == null || result == null || delivered) return;
        delivered = true;
        final ResultCallback<? super R> target = callback;
        final R value = result;
        handler.post(() -> target.onResult(value));
    }
}
