/*
 * Wraps LocationManager to pick a location provider, read last known fixes, geocode place names
 * and report the first GPS fix to ListenerRegistry under GPS_FIRST_FIX. startUpdates and
 * getLastKnownLocation set the shared provider field, stopTracking clears it, and stopUpdates ends
 * both the location updates and the GNSS callback. When no provider is enabled, a dialog sends the
 * user to the location settings or, on cancel, dispatches GPS_ZERO_FIX.
 */
package app.events;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationHelper implements LocationListener,GpsStatus.Listener
{
	Context context;
	private final Criteria criteria = new Criteria();
	private LocationManager locationManager;
	protected String provider; // based on criteria

	protected float minAccuracy = 0f;
	/**
	 * Null means the check has not run yet; isPlayServicesAvailable fills it once and then reuses
	 * it.
	 */
	protected Boolean playServicesAvailable = null;
	protected boolean locationError = false;
	protected boolean gpsFailed = false;
	private Geocoder geocoder;
	/**
	 * The platform reports the GPS status only through GnssStatus now (the GpsStatus listener
	 * calls throw), so the first fix is handed to onGpsStatusChanged from here.
	 */
	private final GnssStatus.Callback gnssStatusCallback = new GnssStatus.Callback() {
		@Override
		public void onFirstFix(int ttffMillis) {
			onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX);
		}
	};


	public LocationHelper(final Context context)
	{
		this.context = context;
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Every getBestProvider call uses this coarse-accuracy criterion and considers only
		// enabled providers.
		criteria.setAccuracy(Criteria.ACCURACY_COARSE); // use coarse accuracy
	}


	public LatLng getLatLngFromName(final String place)
	{
		if (geocoder == null)
		{
			geocoder = new Geocoder(context, Locale.getDefault());
		}
		List<Address> addresses = new ArrayList<Address>();
		try
		{
			// Asks for up to 5 matches and returns the first one that has both latitude and
			// longitude. A geocoder failure, no matches, or no match with coordinates all give
			// null.
			addresses = geocoder.getFromLocationName(place, 5);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}

		if (addresses != null && addresses.size() > 0)
		{
			for (Address location : addresses)
			{
				if (location.hasLatitude() && location.hasLongitude())
				{
					return new LatLng(location.getLatitude(), location.getLongitude());
				}
			}
		}
		else
		{
			return null;
		}
		return null;
	}

	public void stopUpdates()
	{
		this.locationManager.unregisterGnssStatusCallback(this.gnssStatusCallback);
		this.locationManager.removeUpdates(this);
	}
	/**
	 * The first call picks an enabled provider and keeps it until stopTracking clears it. Later
	 * calls reuse it. With every provider off there is no fix: null, and the next call picks again.
	 */
	public Location getLastKnownLocation()
	{
		if (this.provider == null)
		{
			this.provider = this.locationManager.getBestProvider(this.criteria, true);
			if (this.provider == null)
			{
				return null;
			}
			Location loc= this.locationManager.getLastKnownLocation(provider);
			if(loc==null)
			{
				// With no cached fix, a GPS provider waits for its first fix through the GNSS
				// callback. Any other provider dispatches GPS_FIRST_FIX at once, so the listener
				// is not left waiting.
				if(this.provider.equals(LocationManager.GPS_PROVIDER))
				{
					// The callbacks run on the main thread through this Handler.
					locationManager.registerGnssStatusCallback(this.gnssStatusCallback, new Handler(Looper.getMainLooper()));
				}
				else
				{
					ListenerRegistry.dispatch("GPS_FIRST_FIX",null);
				}
				return null;
			}
			return loc;
		}
		return locationManager.getLastKnownLocation(this.provider);
	}

	public boolean isPlayServicesAvailable()
	{
		if (this.playServicesAvailable == null)
		{
			this.playServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
		}
		return this.playServicesAvailable;
	}
	public void showGpsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    builder.setTitle("Example Diner");
	    builder.setMessage("Attenzione! \u00e8 necessario attivare la localizzazione GPS");
	    builder.setPositiveButton("Impostazioni", new LocationSettingsClickListener(this));
	    builder.setNegativeButton("Non adesso", new GpsDialogCancelListener(this));
	    builder.show();
	}
	public void startUpdates()
	{
		this.provider = this.locationManager.getBestProvider(this.criteria, true); // based on criteria
		// An enabled best provider is required; otherwise the settings dialog is shown and no
		// updates are requested.
		if(this.provider == null || !this.locationManager.isProviderEnabled(this.provider))
		{
			showGpsDialog();
			return;
		}
		// Requests updates no more often than every 2500 ms, with no minimum distance, delivered
		// to onLocationChanged.
		this.locationManager.requestLocationUpdates(this.provider, 2500, 0.0f, this);
	}
	public void stopTracking()
	{
		locationManager.removeUpdates(this);
		// Clearing the provider makes the next getLastKnownLocation call choose one again.
		provider = null;
	}


	@Override
	public void onGpsStatusChanged(int event)
	{
		switch (event)
		{
			case GpsStatus.GPS_EVENT_FIRST_FIX:
				ListenerRegistry.dispatch("GPS_FIRST_FIX", null);
				// After the first fix is reported, stopUpdates removes the GNSS callback and the
				// location updates, so the event fires once per registration.
				stopUpdates();
				break;
			default:
				break;
		}
	}


	@Override
	public void onLocationChanged(Location location)
	{
		try
		{
			// Each update tries to remove a test provider named GPS; if that throws, locationError
			// is set and stays true.
			locationManager.removeTestProvider(LocationManager.GPS_PROVIDER);
		}
		catch (Exception e)
		{
			locationError = true;
		}
	}


	@Override
	public void onProviderDisabled(String provider)
	{

	}


	@Override
	public void onProviderEnabled(String provider)
	{

	}


	@Override
	public void onStatusChanged(String provider, int status, Bundle extra)
	{
		try
		{
			this.locationManager.removeTestProvider(LocationManager.GPS_PROVIDER);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


}
