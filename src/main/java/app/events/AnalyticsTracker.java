/*
 * Forwards screen views and events to Google Analytics and Webtrekk, and sets up a Kochava
 * attribution feature, all through one shared instance. init must run first: it builds the SDK
 * object for each type in the trackers list, and the track methods then branch on that same list.
 * Each track method catches Exception and prints it, including the exception raised when init
 * never built the SDK object, so tracking errors do not reach the caller.
 */
package app.events;

import android.app.Activity;
import android.content.Context;

import com.lorvinia.android.mcdonalds.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.kochava.android.tracker.Feature;
import com.webtrekk.webtrekksdk.TrackingParameter;
import com.webtrekk.webtrekksdk.Webtrekk;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class AnalyticsTracker
{

	public Context context;
	private Tracker tracker;
	private Webtrekk webtrekk;
	private Feature kochava;

	private static AnalyticsTracker instance;
	private final String gaTrackingId = "YOUR_GA_TRACKING_ID";
	private final String kochavaAppId = "YOUR_KOCHAVA_APP_ID";
	private TrackingParameter trackingParameters;
	/**
	 * Passed to Webtrekk.setLoggingEnabled in init, so Webtrekk logging stays off.
	 */
	private final boolean enabled = false;
	/**
	 * Decides which SDK branches run in init and in every track method; ADATTIVO and NONE are not
	 * in the list, so they trigger nothing.
	 */
	private List<TrackerType> trackers = Arrays.asList(TrackerType.ANALYTICS, TrackerType.WEBTREKK, TrackerType.KOCHAVA);

	/**
	 * Creates the shared instance on the first call; every later call returns that same object.
	 */
	public static AnalyticsTracker getInstance()
	{
		if (instance == null)
		{
			instance = new AnalyticsTracker();
		}
		return instance;
	}

	public void onStart()
	{
	}

	public void init(final Context context)
	{
		this.context = context;
		if(trackers.contains(TrackerType.ANALYTICS))
		{
			tracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.global_tracker);
		}
		if(trackers.contains(TrackerType.WEBTREKK))
		{
			Webtrekk.setLoggingEnabled(enabled);
			webtrekk = Webtrekk.getInstance();
			// The cast requires init to receive an Activity whenever WEBTREKK is listed; any other
			// Context throws ClassCastException here, outside any catch.
			webtrekk.initWebtrekk(((Activity) context).getApplication(), R.raw.webtrekk);
		}
		if(trackers.contains(TrackerType.KOCHAVA))
		{
			HashMap<String, Object> attributionData = new HashMap<String, Object>();
			attributionData.put(Feature.INPUTITEMS.KOCHAVA_APP_ID, kochavaAppId);
			// Together with the app id, this map asks the Kochava feature to request attribution
			// data.
			attributionData.put("request_attribution", true );
			kochava = new Feature(context, attributionData);
		}
	}
	public void initWithParams(final Context context, HashMap<String,String> params)
	{
	}


	public void trackScreen(final String screenName)
	{
		try
		{
			if(trackers.contains(TrackerType.ANALYTICS))
			{
				tracker.setScreenName(screenName);
				tracker.send(new HitBuilders.ScreenViewBuilder().build());
			}
			if(trackers.contains(TrackerType.WEBTREKK))
			{
				// A fresh parameter set is built on each call and stored in the shared field.
				// Example: trackScreen("Home") sends page categories 1="mobile" and 2="App Mobile
				// - Corporate Android" with the page name "App Mobile - Corporate Android Home".
				trackingParameters = new TrackingParameter();
				trackingParameters.add(TrackingParameter.Parameter.PAGE_CAT, "1", "mobile");
				trackingParameters.add(TrackingParameter.Parameter.PAGE_CAT, "2", "App Mobile - Corporate Android");
				webtrekk.setCustomPageName("App Mobile - Corporate Android " + screenName);
				webtrekk.track(trackingParameters);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	public void trackEvent(final String category,final String action,final String label, final Long value)
	{
		try
		{
			if(trackers.contains(TrackerType.ANALYTICS))
			{
				// setValue takes a primitive long: an event without a value is sent with 0.
				tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value != null ? value : 0L).build());
			}
			if(trackers.contains(TrackerType.WEBTREKK))
			{
				trackingParameters = new TrackingParameter();
				// Webtrekk receives category as the action name, and action and label as action
				// parameters 1 and 2.
				trackingParameters.add(TrackingParameter.Parameter.ACTION_NAME, category);
				trackingParameters.add(TrackingParameter.Parameter.ACTION, "1", action);
				trackingParameters.add(TrackingParameter.Parameter.ACTION, "2", label);
				webtrekk.track(trackingParameters);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	public void onStop()
	{
	}

	public void onPause()
	{
		try
		{
			if(trackers.contains(TrackerType.ANALYTICS))
			{
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void trackAppStart()
	{
		try
		{
			if(trackers.contains(TrackerType.ANALYTICS))
			{
				// The appstart event goes out before the screen view that starts a new Analytics
				// session.
				tracker.send(new HitBuilders.EventBuilder().setCategory("UX").setAction("appstart").build());
				tracker.send(new HitBuilders.ScreenViewBuilder().setNewSession().build());
			}
			if(trackers.contains(TrackerType.WEBTREKK))
			{
			}
			if(trackers.contains(TrackerType.KOCHAVA))
			{
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void onResume()
	{
		try
		{
			if(trackers.contains(TrackerType.ANALYTICS))
			{
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public enum TrackerType
	{
		WEBTREKK,
		ANALYTICS,
		KOCHAVA,
		ADATTIVO,
		NONE;
	}

}
