package app.events;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Click Listener to handle the opening of the settings screen when the user
 * wants to enable Location.
 */
class LocationSettingsClickListener implements DialogInterface.OnClickListener
{
	/**
	 * Supplies the context used to launch the settings screen.
	 */
	final LocationHelper locationHelper;

	LocationSettingsClickListener(LocationHelper locationHelper)
	{
		this.locationHelper = locationHelper;
	}

	@Override
	public void  onClick(DialogInterface dialog, int which)
	{
			// Opens the system location settings so the user can turn a provider on.
			Intent intent = new Intent(
                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            locationHelper.context.startActivity(intent);
	}
}
