/*
 * Turns request events into callbacks. notifyStart, notifySuccess, notifyFailure and notifyFinish
 * each wrap an event code and payload in a Message. enqueue then either posts it to the Looper of
 * the thread that built this object or, if that thread had none, dispatches it at once on the
 * calling thread. dispatchMessage maps each code back to the empty on* hooks that subclasses
 * override.
 */
package sdk.net.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Used to intercept and handle the responses from requests made using {@link AsyncClient}.
 */
public class ResponseHandler {

    /**
     * Null when built on a thread without a Looper, and then every callback runs synchronously on
     * whichever thread calls notify.
     */
    private Handler handler;

    public ResponseHandler() {
        if (Looper.myLooper() != null) {
            handler = new CallbackHandler(this, Looper.myLooper());
        }
    }

    /**
     * obtainMessage takes a pooled Message aimed at this handler; without a handler a plain
     * Message is enough, because it is dispatched directly.
     */
    protected Message createMessage(int what, Object arg) {
        Message msg;
        if (handler != null) {
            msg = handler.obtainMessage(what, arg);
        } else {
            msg = new Message();
            msg.what = what;
            msg.obj = arg;
        }
        return msg;
    }

    public void onSuccess(String content) {
    }

    public void onStart() {
    }

    public void onFailure(Throwable error, String content) {
    }

    public void onFinish() {
    }


    /**
     * Codes: 0 is success with a String, 1 is failure with an {error, content} array, 2 is start
     * and 3 is finish; any other code is ignored.
     */
    protected void dispatchMessage(Message msg) {
        switch (msg.what) {
        case 0:
            deliverSuccess((String) msg.obj);
            break;
        case 1:
            Object[] response = (Object[]) msg.obj;
            deliverFailure((Throwable) response[0], (String) response[1]);
            break;
        case 2:
            this.onStart();
            break;
        case 3:
            this.onFinish();
            break;
        }
    }

    protected void enqueue(Message msg) {
        if (handler != null) {
            // All messages pass through one queue, so callbacks run in the order of the notify
            // calls.
            handler.sendMessage(msg);

        } else {
            dispatchMessage(msg);
        }
    }

    protected void notifySuccess(String content) {
        Message msg = createMessage(0, content);
        enqueue(msg);
    }


    /**
     * Notifies its callback handlers of a failure.
     *
     * @param error   the failure
     * @param content description of the failure, sent to the callback together with the error
     */
    protected void notifyFailure(Throwable error, String content) {
        Message msg = createMessage(1, new Object[]{error, content});
        enqueue(msg);
    }


    protected void notifyStart() {
        Message msg = createMessage(2, null);
        enqueue(msg);
    }


    protected void deliverSuccess(String content) {
        onSuccess(content);
    }

    protected void deliverFailure(Throwable error, String content) {
        onFailure(error, content);
    }

    protected void notifyFinish() {
        Message msg = createMessage(3, null);
        enqueue(msg);
    }
}
