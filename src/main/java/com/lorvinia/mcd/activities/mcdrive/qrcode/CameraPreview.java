package com.lorvinia.mcd.activities.mcdrive.qrcode;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Un wrapper per il SurfaceView
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder holder;
    private Camera camera;
    private Camera.PreviewCallback previewCallback;
    private Camera.AutoFocusCallback autoFocusCallback;

    public CameraPreview(Context context, Camera camera,
            Camera.PreviewCallback previewCallback,
            Camera.AutoFocusCallback autoFocusCallback) {
        super(context);
        this.camera = camera;
        this.previewCallback = previewCallback;
        this.autoFocusCallback = autoFocusCallback;

        /*
         * preview surface (surface holder). Utilizziamo l'SurfaceHolder per
         * visualizzare il risultato della preview dalla camera piu` avanti
         */
        holder = getHolder();
        holder.addCallback(this);
        // SURFACE_TYPE_PUSH_BUFFERS is ignored on newer platforms, but older ones require it for a
        // camera preview.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
				// An IOException leaves the display unset. surfaceChanged sets it again before
				// starting the preview.
				try {
						camera.setPreviewDisplay(holder);
				} catch (IOException exception) {
				}
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // si occupa nel main Activity del release della camera
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // se la preview non esiste
        if (this.holder.getSurface() == null) {
            return;
        }

        // ferma la preview prima di fare cambiamenti (questo non causera` un
        // errore nel caso in cui la preview non esiste)
        try {
            camera.stopPreview();
        } catch (Exception e) {
        }
        // modifica le impostazioni della camera e riavvia la preview
        try {
            // 90 degrees matches the portrait lock in QrCaptureActivity. It rotates only what is
            // shown; the frame bytes keep the sensor orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(this.holder);
            camera.setPreviewCallback(previewCallback);
            camera.startPreview();
            // Starts the focus loop, since each completion posts another focus 750 ms later. Any
            // failure in this block is swallowed and leaves the preview stopped.
            camera.autoFocus(autoFocusCallback);
        } catch (Exception e) {
        }
    }
}
