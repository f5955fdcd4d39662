/*
 * Gives subclasses route launching, dialogs and a lookup of the user's position.
 * openRouteByCoordinates and openRouteByAddress build a maps directions URL into routeUrl and pass
 * it to a chooser intent. getMyPosition checks both location permissions, registers gpsFixListener
 * for the two GPS fix events and starts LocationHelper updates. It then either uses the last known
 * location at once and dispatches USER_POSITION_AVAILABLE, or shows a progress dialog and starts a
 * LocationWaitTask thread. onCreate must run before getMyPosition, because onCreate creates
 * locationHelper.
 */
package com.lorvinia.mcd.activities.base;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.lorvinia.mcd.core.system.LooperThread;
import com.google.android.gms.maps.model.LatLng;

import app.api.request.StoresRequest;
import app.events.ListenerRegistry;
import app.events.LocationHelper;
import app.events.StringListener;
import app.sites.SiteStore;

import java.net.URLEncoder;

public class DirectionsActivity extends BaseActivity implements StringListener,
DialogInterface.OnDismissListener
{
	/**
	 * Created in onCreate from the application context; getMyPosition dereferences it, so it is
	 * null until onCreate has run.
	 */
	protected LocationHelper locationHelper;
	/**
	 * Set by getMyPosition from the last known location, before USER_POSITION_AVAILABLE is
	 * dispatched.
	 */
	protected LatLng userLatLng;
	protected StoresRequest storesRequest = StoresRequest.getInstance();
	protected SiteStore siteStore = SiteStore.getInstance();
	Thread locationThread;
	private String routeUrl;
	ProgressDialog progressDialog;
	/**
	 * One listener bound to this activity and registered for both GPS_FIRST_FIX and GPS_ZERO_FIX,
	 * so the same object receives either event.
	 */
	private final StringListener gpsFixListener = new GpsFixListener(this);
	/**
	 * Boxed flag that each getMyPosition call rewrites from the current permission state.
	 */
	public Boolean hasLocationPermission = false;
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		System.gc();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// storesRequest comes from getInstance, so its context is set again on every resume, not
		// only in onCreate.
		storesRequest.setContext(BaseActivity.appContext);
		LooperThread.getInstance();
	}
	
	/**
	 * Puts the raw decimal pairs into the URL, joined by a comma: a start of 45.1, 9.2 gives
	 * saddr=45.1,9.2. The mode character is appended as given, and the chooser asks for a handler
	 * each time.
	 */
	protected void openRouteByCoordinates(LatLng startPoint, LatLng endPoint, Character mode)
	{
		this.routeUrl = "https://maps.google.it/maps?f=d&hl=it&dirflg=" + mode;
		this.routeUrl += "&saddr=" + startPoint.latitude+","+ startPoint.longitude +
			"&daddr="+endPoint.latitude + "," + endPoint.longitude;

		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
			    Uri.parse(this.routeUrl));
		startActivity(Intent.createChooser(intent, "Seleziona l'applicazione con cui aprire il percorso"));
	}

	@Override
	public void onMessage(String name, String message)
	{
	}
	
	/**
	 * Both addresses are URL-encoded with the platform default charset before they become saddr
	 * and daddr, so spaces and commas in free text survive in the query string.
	 */
	protected void openRouteByAddress(String startPoint, String endPoint, Character mode)
	{
		this.routeUrl = "https://maps.google.it/maps?f=d&hl=it&dirflg=" + mode;
		this.routeUrl += "&saddr=" + URLEncoder.encode(startPoint) +
			"&daddr="+URLEncoder.encode(endPoint);

		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
			    Uri.parse(this.routeUrl));
		startActivity(Intent.createChooser(intent, "Seleziona l'applicazione con cui aprire il percorso"));
	}
	
	/**
	 * Builds a non-cancelable alert on the application context rather than on this activity; the
	 * OK button only dismisses it.
	 */
	protected void showAlert(String title, String message)
	{
		new AlertDialog.Builder(BaseActivity.appContext)
        .setTitle(title)
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton("OK", null)
        .show();
	}
	
	/**
	 * Replaces any earlier progressDialog reference. The negative button goes to
	 * CancelProgressListener, and dismissal calls this activity's onDismiss.
	 */
	protected void showProgressDialog(String title, String message)
	{
		progressDialog = new ProgressDialog(BaseActivity.appContext);
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(false);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Annulla", new CancelProgressListener(this));
		progressDialog.setOnDismissListener(this);
		progressDialog.show();
	}
	
	/**
	 * Public with a View parameter, so it can be bound as a click handler. Fine and coarse
	 * permission must both be granted; otherwise it requests both with request code 0, and this
	 * call does not locate.
	 */
	public void getMyPosition(View view)
	{		
    	if (
    		ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
    		== PackageManager.PERMISSION_GRANTED &&
    		ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
    		== PackageManager.PERMISSION_GRANTED
    		) 
    	{
    		this.hasLocationPermission = true;
    	} 
    	else 
    	{
	        // Permission is not granted
    		this.hasLocationPermission = false;
	        // Request the permission
	        ActivityCompat.requestPermissions(this,
	                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
	                0);
    	}
		
		if(this.hasLocationPermission)
		{
			ListenerRegistry.register("GPS_FIRST_FIX", this.gpsFixListener);
			ListenerRegistry.register("GPS_ZERO_FIX", this.gpsFixListener);
			locationHelper.startUpdates();
			// With no cached fix, the wait for a fix runs on locationThread while the progress
			// dialog shows.
			if(locationHelper.getLastKnownLocation() == null)
			{
				showProgressDialog("Localizzazione", "Localizzazione in corso...");
				locationThread = new Thread(new LocationWaitTask(this));
				locationThread.start();
			}
			else
			{
				// Calls getLastKnownLocation twice more here, and both calls rely on it still
				// being non-null.
				this.userLatLng = new LatLng(
					locationHelper.getLastKnownLocation().getLatitude(),
					locationHelper.getLastKnownLocation().getLongitude()
				);
				ListenerRegistry.dispatch("USER_POSITION_AVAILABLE", (String) null);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Sets the shared stores request context and creates locationHelper, which getMyPosition
		// needs.
		this.storesRequest.setContext(BaseActivity.appContext);
		this.locationHelper = new LocationHelper(BaseActivity.appContext);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog)
	{

	}

}
