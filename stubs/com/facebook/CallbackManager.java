// Stand-in for the Facebook SDK's CallbackManager: a plain replacement so the app's code runs; it signs nobody in.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    /** Returns whether the result belonged to the SDK; the stand-in starts no activity, so none does. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
