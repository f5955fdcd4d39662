/*
 * Builds the update prompts through DialogFactory: a mandatory dialog with Install and Exit App,
 * an optional one offering to download a named version, and a progress dialog for the download.
 * Button presses go to small listener classes that forward to MandatoryUpdateCallback or
 * UpdateCallback. Callers supply the behaviour through those interfaces and show the returned
 * dialogs themselves.
 */
package sdk.update.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import com.lanviza.utils.DialogFactory;

public class UpdateDialogs {

    /**
     * Install calls onInstall and Exit App calls onExit; pressing one of them is the only way out
     * of the mandatory dialog.
     */
    public interface MandatoryUpdateCallback {
        public void onInstall();
        public void onExit();
    }

    /**
     * onDismiss serves the No button, and launchNative and openBrowser serve Yes. The browser is
     * used when install permission is missing or when the native launch finds no activity.
     */
    public interface UpdateCallback {
        public void onDismiss();
        public void launchNative(Activity activity);
        public void openBrowser(Activity activity);
    }

    /**
     * Offers only Install or Exit App. Not cancelable, and BackKeyListener swallows BACK, so the
     * dialog can't be dismissed without a choice; no cancel listener is attached.
     */
    public static AlertDialog createMandatoryDialog(Activity activity, MandatoryUpdateCallback callbacks) {
        return DialogFactory.newAlertBuilder(activity)
                .setTitle("Update required!")
                .setMessage("Update is mandatory. In order to continue using the app, please install the new version.")
                .setCancelable(false)
                .setPositiveButton("Install", new InstallClickListener(callbacks))
                .setNegativeButton("Exit App", new ExitClickListener(callbacks))
                .setIcon(android.R.drawable.ic_popup_sync)
                .setOnKeyListener(new BackKeyListener())
                .setOnCancelListener(null)
                .create();
    }

    /**
     * Not cancelable, so only Yes or No closes it; the version is quoted into the message exactly
     * as given.
     */
    public static AlertDialog createOptionalDialog(Activity activity, String version, UpdateCallback callbacks) {
        String message = "Would you like to download and install version \"" + version + "\" ?";

        return DialogFactory.newAlertBuilder(activity)
                .setTitle("New version is available!")
                .setMessage(message)
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_popup_sync)
                .setPositiveButton("Yes", new DownloadClickListener(activity, callbacks))
                .setNegativeButton("No", new DismissClickListener(callbacks))
                .create();
    }

    public static ProgressDialog createProgressDialog(Context context, String appName, String version, DialogInterface.OnKeyListener onKeyListener) {
        String message = "Downloading " + appName + " " + version;

        ProgressDialog progress = DialogFactory.newProgressDialog(context);
        progress.setCancelable(false);
        // Starts indeterminate with a max of 0, so no real progress shows until a caller changes
        // these.
        progress.setMax(0);
        progress.setTitle("Please wait!");
        progress.setMessage(message);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setIndeterminate(true);
        progress.setOnKeyListener(onKeyListener);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Prints progress and max as kilobytes, so callers should pass values in KB; the
            // format is only applied on API 14 and above.
            progress.setProgressNumberFormat("%1d KB/%2d KB");
        }

        return progress;
    }

}
