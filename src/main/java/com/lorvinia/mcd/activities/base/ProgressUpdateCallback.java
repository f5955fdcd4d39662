package com.lorvinia.mcd.activities.base;

import app.network.Callback;

/**
 * Parses progress text of the form "label*number", e.g. "Loading*42", and updates the progress bar
 * on the UI thread.
 */
class ProgressUpdateCallback implements Callback<CharSequence> {

    final BaseActivity base;

    ProgressUpdateCallback(BaseActivity base){
        this.base = base;
    }

    @Override
    public <T extends CharSequence> void onResult(T value) {
        // Nothing is shown while the opt-in flag is set.
        if (!this.base.globalData.optInFlag) {
            final String progressData = value.toString();
            // Limit 0 drops trailing empty parts, so "Loading*" yields one part and is ignored, as
            // is "a*b*c".
            final String[] dataParts = progressData.split("\\*", 0);

            // parseInt throws on a non-integer second part, e.g. "Loading*abc".
            // The bar is the one of the activity that reports the progress: the screen in front
            // may be another one, still being created, or one without a progress bar.
            if (dataParts.length == 2)
                this.base.runOnUiThread(new ProgressRunnable(dataParts[0], Integer.parseInt(dataParts[1]), this.base));
        }
    }
}
