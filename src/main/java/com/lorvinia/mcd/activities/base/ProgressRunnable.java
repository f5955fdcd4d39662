/*
 * UI-thread step that applies one progress value to the dw_progresscontainer and progressSplash
 * views of the given context, which must be an Activity.
 */
package com.lorvinia.mcd.activities.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lorvinia.android.mcdonalds.R;

public class ProgressRunnable implements Runnable {
    private int progress;
    private RelativeLayout container;
    private ProgressBar progressBar;

    public ProgressRunnable(String progressString, int progress, Context context) {
        this.progress = progress;
        Activity activity = (Activity) context;
        this.container = activity.findViewById(R.id.dw_progresscontainer);
        this.progressBar = activity.findViewById(R.id.progressSplash);
    }

    @Override
    public void run() {
        // Values 1 to 99 reveal the container, 100 or more hide it, and 0 or below leave its
        // visibility as it is. For example, 40 shows it and sets the bar to 40, while 100 hides
        // it.
        if (container.getVisibility() != View.VISIBLE && this.progress > 0 && this.progress < 100) {
            container.setVisibility(View.VISIBLE);
        }

        if ((this.progress >= 100))
            container.setVisibility(View.GONE);

        progressBar.setProgress(this.progress);
    }
}
