/*
 * Handler bound to a given Looper that passes each message it receives to its owner's
 * dispatchMessage on that looper's thread.
 */
package sdk.net.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class CallbackHandler extends Handler {
    final ResponseHandler owner;

    CallbackHandler(ResponseHandler owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        this.owner.dispatchMessage(msg);
    }

}
