/*
 * Passes the four ResponseHandler notifications (start, success, failure, finish) one to one to
 * the wrapped handler, in the order they arrive, and does nothing when it wraps null.
 */
package sdk.net.http;

/**
 * Hands every notification straight on to the wrapped handler, which delivers it on its own
 * Looper. A null handler drops them all.
 */
class DelegatingResponseHandler extends ResponseHandler {

    private final ResponseHandler delegate;

    DelegatingResponseHandler(ResponseHandler delegate) {
        this.delegate = delegate;
    }

    @Override
    protected void notifyStart() {
        // The null check is repeated in every method, so a handler built with null can go anywhere
        // a ResponseHandler is expected.
        if (delegate != null) {
            delegate.notifyStart();
        }
    }

    @Override
    protected void notifySuccess(String content) {
        if (delegate != null) {
            delegate.notifySuccess(content);
        }
    }

    @Override
    protected void notifyFailure(Throwable error, String content) {
        if (delegate != null) {
            delegate.notifyFailure(error, content);
        }
    }

    @Override
    protected void notifyFinish() {
        if (delegate != null) {
            delegate.notifyFinish();
        }
    }
}
