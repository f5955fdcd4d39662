/*
 * Queues HTTP requests on a cached thread pool, which creates threads on demand and reuses idle
 * ones. post configures one shared AsyncHttpRequest.Builder and submits the request it builds.
 * setTimeout writes to that same builder, so it affects only requests built after it. submit can
 * also record weak references to each future under a Context.
 */
package sdk.net.http;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Runs HTTP requests on a cached thread pool.
 */
public class AsyncClient {

    private final AsyncHttpRequest.Builder builder = new AsyncHttpRequest.Builder();
    /**
     * Keys are held weakly, so an entry drops out once its Context is collected, and the futures
     * themselves are weakly referenced too.
     */
    private final Map<Context, List<WeakReference<Future<?>>>> pendingFutures = new WeakHashMap<Context, List<WeakReference<Future<?>>>>();
    private ThreadPoolExecutor executor;

    public AsyncClient() {
        executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
    }

    public void setTimeout(int timeoutMs) {
        builder.setTimeoutMs(timeoutMs);
    }

    public void submit(Context context, AsyncHttpRequest request) {
        Future future = executor.submit(request);
        // A null context skips tracking, which is what post passes.
        if (context != null) {
            List<WeakReference<Future<?>>> contextFutures = pendingFutures.get(context);
            if (contextFutures == null) {
                contextFutures = new LinkedList<WeakReference<Future<?>>>();
                pendingFutures.put(context, contextFutures);
            }
            contextFutures.add(new WeakReference<Future<?>>(future));
        }
    }

    public void post(String url, RequestParams requestParams, ResponseHandler responseHandler) {
        // Because the builder is reused, each post overwrites url, method, params and callback,
        // while headers such as Accept-Encoding stay set; the handler is wrapped in a
        // DelegatingResponseHandler.
        builder.setUrl(url).acceptGzip().setMethod(HttpRequest.HttpMethod.POST).setParams(requestParams).setCallback(new DelegatingResponseHandler(responseHandler));
        this.submit(null, builder.build());
    }

}
