/*
 * Hosts the code scanner: onCreate sets up the zbar scanner and reads the promotion extras,
 * onResume opens the camera after a permission check and attaches a CameraPreview that feeds
 * frames to PreviewFrameCallback, and onPause releases the camera. The package-private fields are
 * state shared with the helper classes. scanning gates the autofocus loop of AutoFocusRunnable and
 * AutoFocusHandler, scanPending marks a code handed off, and url, json and title travel on through
 * CheckPrizeTask.
 */
package com.lorvinia.mcd.activities.mcdrive.qrcode;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.base.BaseActivity;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.ImageScanner;

public class QrCaptureActivity extends BaseActivity {
    ImageScanner scanner;
    private CameraPreview preview;
    Camera camera;
    Handler handler;

    String url;
    String json;
    String title;

    /**
     * Set when a decoded code is handed to handleResult; onResume then restarts preview and
     * scanning and clears it.
     */
    boolean scanPending = false;
    /**
     * Read by AutoFocusRunnable; cleared by a decode and by release.
     */
    boolean scanning = true;
    Runnable autoFocusTask = new AutoFocusRunnable(this);
    Camera.PreviewCallback previewCallback = new PreviewFrameCallback(this);

    Camera.AutoFocusCallback autoFocusCallback = new AutoFocusHandler(this);

    void handleResult(String code) {
      	
     		session.trackEvent("ui_action", "QRCode_success", "QRCODE_SUCCESS", null);  
        	 
     	    // Preview frames arrive on the thread that opened the camera, here the UI thread in
     	    // onResume, so the prize check runs on a separate thread.
     	    Thread thread = new Thread(new CheckPrizeTask(this, code));
            thread.start();   
       
    }

    public static Camera getCameraInstance() {
        Camera c = null;
        try {
            c = Camera.open(); // attempt to get a Camera instance
        } catch (Exception e) {
            // Camera is not available (in use or does not exist)
        }
        return c; // returns null if camera is unavailable
    }

    @Override
    public void onPause() {
        super.onPause();
        release();
    }

    /**
     * Clearing scanning before the release makes any delayed autofocus task skip the camera.
     * Nulling camera makes the next onResume open a fresh one.
     */
    private void release() {
        if (camera != null) {
            scanning = false;
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	 super.onCreate(savedInstanceState);
    	 setMainContent( R.layout.capture);
     
         findViewById( R.id.TheTimerWrap ).setVisibility( View.GONE );
         // The portrait lock matches the 90-degree display orientation that CameraPreview sets on
         // the camera.
         this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
         handler = new Handler();
         scanner = new ImageScanner();
         // Symbol type 0 applies the setting to every symbology; density 3 makes zbar scan every
         // third pixel row and column, trading detail for speed.
         scanner.setConfig(0, Config.X_DENSITY, 3);
         scanner.setConfig(0, Config.Y_DENSITY, 3);
         
         Bundle bundle = getIntent().getExtras();

         //Extract the data…
         if (bundle != null) {
             this.url = bundle.getString("url");
             this.json = bundle.getString("json");
             this.title = bundle.getString("title");
         } else
         {
         	bindBottomButtons();
         }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (camera == null) {
        
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            {
            	
            	 // Without permission no camera is opened on this pass, and camera stays null.
            	 ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
            }
            else{
            // Create an instance of Camera

                camera = getCameraInstance();
                FrameLayout previewHolder = (FrameLayout) findViewById(R.id.cameraPreview);
                // The preview of an earlier resume holds the camera released at pause.
                previewHolder.removeView(preview);
                // A busy or absent camera gets no preview.
                if (camera != null) {
                    preview = new CameraPreview(this, camera, previewCallback, autoFocusCallback);
                    previewHolder.addView(preview);
                }
            }
        }
        // Runs after a decode stopped the preview; camera may have been reopened just above.
        if (scanPending && camera != null) {
            scanPending = false;
            camera.setPreviewCallback(previewCallback);
            camera.startPreview();
            scanning = true;
            camera.autoFocus(autoFocusCallback);
        }
    }
}
