/*
 * Shows the signed-in account's profile screen: a header with the user's name and an expandable
 * list with a social-accounts row and a survey row, each built as a list of BindingValues and
 * drawn by a BindingAdapter. onCreate may jump to a pending section; otherwise it hides the panel
 * and, when a token is stored and SKIP_USER_UPDATE is not set, asks the server for the
 * registration, whose "MyMcResponse" reply saves the user and builds the list once. onResume
 * registers for server, profiling and social-login events and starts the session and user-alert
 * fetches, or closes the screen when no token is stored. Switch toggles reach onItem, which posts
 * privacy and profile values or starts or ends social logins, and the provider callbacks in
 * onMessage store the new token and post it. The profile field is taken from the session and
 * written back with setSession after each change.
 */
package com.lorvinia.mcd.activities.mymc;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.base.BaseActivity;
import com.lorvinia.mcd.activities.salvaeuro.SalvaeuroHome;
import com.lorvinia.mcd.activities.summercalendar.SummerdaysActivity;
import com.lorvinia.mcd.activities.survey.SurveyActivity;
import com.lorvinia.mcd.activities.wallet.WalletHome;
import com.lorvinia.mcd.components.SimpleDialog;
import com.lorvinia.mcd.core.application.AppConstants.AppConfig;
import com.lorvinia.mcd.gui.adapter.BindingAdapter;
import com.lorvinia.mcd.gui.adapter.BindingAdapter.BindingViewType;
import com.lorvinia.mcd.gui.adapter.BindingItem;
import com.lorvinia.mcd.gui.adapter.BindingValue;
import com.lorvinia.mcd.gui.expandable.ExpandableItemList;

import app.api.ApiError;
import app.api.ApiException;
import app.api.ResponseData;
import app.api.request.MyMcAccount;
import app.api.request.MyMcAccount.Section;
import app.api.request.ProfilingRequest;
import app.api.session.ProfileManager;
import app.api.session.ProfileManager.Provider;
import social.login.FacebookHelper;
import social.login.GooglePlusHelper;
import social.login.InstagramHelper;
import social.login.TwitterHelper;
import app.content.ContentParser;
import app.events.FontCache;
import app.events.ListenerRegistry;
import app.events.StringListener;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Receives named events through onMessage for every name it registers with ListenerRegistry, and
 * list toggles through onItem.
 */
public class MyMcUserProfile extends BaseActivity implements StringListener
{
	/**
	 * Working profile, assigned in onResume and, when skipUserUpdate is true, in onCreate;
	 * buildSocialsItems, updateHeader and onItem read it, so one of those assignments must have
	 * run first.
	 */
	private ProfileManager profile;
	/**
	 * Stays null until showProfileData first runs; showProfileData uses null as the sign that the
	 * list is not built yet.
	 */
	private BindingAdapter itemAdapter;
	private ExpandableItemList profileList;
	MyMcAccount session = MyMcAccount.getInstance();
	private ProfilingRequest profilingRequest = ProfilingRequest.getInstance();
	/**
	 * Holds whatever getResponseHolder returned when the activity was constructed; every
	 * "MyMcResponse" event is read from this object.
	 */
	private ResponseData mymcResponse = session.getResponseHolder();
	/**
	 * Name of the social switch the user just turned on; the matching provider callback in
	 * onMessage re-checks that switch once the token is stored.
	 */
	private String pendingSocial = null;
	/**
	 * When true, onCreate builds the list from the stored session and does not call registerApp.
	 */
	private Boolean skipUserUpdate = false;
	
	/**
	 * Builds the social-accounts row as flat (group, key, value) entries: the "payload" group
	 * carries the layout and the property that findItem matches, and each "val_*" group names a
	 * target view, its view type and its content.
	 */
	private BindingItem buildSocialsItems ( String property, String pTitle, String iTitle, int image )
	{
		ArrayList<BindingValue> data = new ArrayList<BindingValue>();
		Typeface arial = FontCache.getInstance().getTypeface("arial");
		
		data.add(new BindingValue( "payload", "layout_id", R.layout.mymc_profile_user_socials ));
		data.add(new BindingValue( "payload", "property", property ));

		data.add(new BindingValue( "val_title", "type", BindingViewType.TEXTVIEW ));
		data.add(new BindingValue( "val_title", "target", "propTitle" ));
		data.add(new BindingValue( "val_title", "style", arial ));
		data.add(new BindingValue( "val_title", "text", pTitle ));
		
		data.add(new BindingValue( "val_innertitle", "type", BindingViewType.TEXTVIEW ));
		data.add(new BindingValue( "val_innertitle", "target", "innerPropTitle" ));
		data.add(new BindingValue( "val_innertitle", "style", arial ));
		data.add(new BindingValue( "val_innertitle", "text", iTitle ));
		
		data.add(new BindingValue( "val_image", "type", BindingViewType.IMAGEVIEW ));
		data.add(new BindingValue( "val_image", "target", "propImage" ));
		data.add(new BindingValue( "val_image", "resource", image ));
		
		for( Provider provider : Provider.values() )
		{
			// A provider counts as linked only when the profile holds a non-null access token for
			// it.
			Boolean hasProvider = profile.getAccessToken( provider ) != null;
			
			// Group and target names come from provider.toString(), so a provider whose toString
			// is "x" gives group "val_switch_x" and target "user_x_switch"; onItem and onMessage
			// address switches by these names.
			data.add(new BindingValue( "val_switch_"+provider.toString(), "type", BindingViewType.SWITCH ));
			data.add(new BindingValue( "val_switch_"+provider.toString(), "target", "user_"+provider.toString()+"_switch" ));
			data.add(new BindingValue( "val_switch_"+provider.toString(), "checked", hasProvider ));
		}
		
		return new BindingItem( data );
	}
	
	/**
	 * Builds the survey row in the same layout; updateItem picks the "modify" strings for the
	 * inner title and the button instead of the "take" ones, and onMessage rebuilds the row with
	 * true after a successful profiling reply.
	 */
	private BindingItem buildSurveyItems ( String property, String pTitle, String iTitle, int image, boolean updateItem )
	{
		ArrayList<BindingValue> data = new ArrayList<BindingValue>();
		Typeface arial = FontCache.getInstance().getTypeface("arial");
		
		data.add(new BindingValue( "payload", "layout_id", R.layout.mymc_profile_user_survey ));
		data.add(new BindingValue( "payload", "property", property ));
		
		data.add(new BindingValue( "val_title", "type", BindingViewType.TEXTVIEW ));
		data.add(new BindingValue( "val_title", "target", "propTitle" ));
		data.add(new BindingValue( "val_title", "style", arial ));
		data.add(new BindingValue( "val_title", "text", getResources().getString(R.string.mymc_survey_title) ));
		
		data.add(new BindingValue( "val_innertitle", "type", BindingViewType.TEXTVIEW ));
		data.add(new BindingValue( "val_innertitle", "target", "innerPropTitle" ));
		data.add(new BindingValue( "val_innertitle", "style", arial ));
		if( updateItem )
			data.add(new BindingValue( "val_innertitle", "text", getResources().getString(R.string.mymc_modify_survey_text) ));
		else
			data.add(new BindingValue( "val_innertitle", "text", getResources().getString(R.string.mymc_take_survey_text) ));
		
		data.add(new BindingValue( "val_image", "type", BindingViewType.IMAGEVIEW ));
		data.add(new BindingValue( "val_image", "target", "propImage" ));
		data.add(new BindingValue( "val_image", "resource", image ));
		
		data.add(new BindingValue( "val_button", "type", BindingViewType.BUTTON ));
		data.add(new BindingValue( "val_button", "target", "survey_button" ));
		// The button uses the flamacb typeface, while the text groups above use arial.
		data.add(new BindingValue( "val_button", "style", FontCache.getInstance().getTypeface("flamacb") ));
		
		if( updateItem )
			data.add(new BindingValue( "val_button", "text", getResources().getString(R.string.mymc_modify_survey) ));
		else
			data.add(new BindingValue( "val_button", "text", getResources().getString(R.string.mymc_take_survey) ));
		
		
		return new BindingItem( data );
	}
	
	/**
	 * Loads "data:user" into the profile returned by session.getSession() and stores it back; when
	 * the response has no user, nothing changes.
	 */
	private void saveUserData ( ResponseData response )
	{
		if( response.getValue("data:user") == null )
			return;
		
		ProfileManager profile = session.getSession();
		profile.loadProfile( response.getValue("data:user").toString(), null );
		
		// A missing or empty "data:token" skips both stores, so the token already saved under
		// "mymc-ans67123" is kept.
		if( response.getValue("data:token") != null && !response.getText("data:token", true).isEmpty() )
		{
			profile.storeValue( "mymc-ans67123", response.getText("data:token", true) );
			profile.storeValue( "mymc_user_logged", "true" );
		}
		
		session.setSession( profile );
	}
	
	/**
	 * Sets the bold name header; with a first name of "X" and a null last name, the text is "X "
	 * and trim makes it "X".
	 */
	private void updateHeader ()
	{
		TextView name = (TextView) findViewById(R.id.profile_username);
		// A missing name part is left out, so no "null" is shown.
		name.setText(((profile.getFirstName() != null ? profile.getFirstName() : "")+" "+(profile.getLastName() != null ? profile.getLastName() : "")).trim());
		name.setTypeface(FontCache.getInstance().getTypeface("arialb"));
	}
	
	private void showProfileData ()
	{
		// Genera la lista di impostazioni solo se il pannello non e gia stato inizializzato
		if( itemAdapter == null )
		{
			// Mostra il pannello di dettaglio
			findViewById(R.id.userProfileDataScroll).setVisibility(View.VISIBLE);
			
			// Updates the header together with the first build of the list; onResume refreshes it
			// again on later visits.
			updateHeader();
			
			// Initialize list sources
			itemAdapter = new BindingAdapter( appContext );
			
			// Populate the content view with new elements
			itemAdapter.appendItem ( buildSocialsItems( "socials", "Social Accounts", "Collega i tuoi account social al tuo profilo.", R.drawable.icon_accordion_social ));
			// The survey row starts in "take" mode; onMessage finds it again through the payload
			// property "survey" set here.
			itemAdapter.appendItem ( buildSurveyItems( "survey", "Survey", "Survey", R.drawable.survey_icon_c, false ));
			
			// Apply the adapter to user input source
			profileList.setAdapter(itemAdapter);
			
			// Abilita la sottolineatura sui link per la privacy
			TextView textlink = (TextView) findViewById(R.id.textlinkPrivacy);
			// The underline flag is ORed into the current flags, so the flags already set on the
			// view are kept.
			textlink.setPaintFlags(textlink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			textlink = (TextView) findViewById(R.id.textlinkDisable);
			textlink.setPaintFlags(textlink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		}
	}	
	
	/**
	 * Reads the item's payload "property", "name" and "checked", where "1" means switched on.
	 * Names that start with "userdata" update privacy or profile values and post them in one
	 * updateRegistration call. The four social names start a login or unlink the account.
	 * ApiException is only printed, and the local values stay changed.
	 */
	@Override
	public void onItem( BindingItem item )
	{
		// Cleared first, so a provider callback re-checks only a switch chosen by this toggle.
		pendingSocial = null;
		HashMap<String, String> params = new HashMap<String, String>();
		
		String property = (String) ContentParser.findValue( "property", item.getValuesFor("payload") );
		String itemName = (String) ContentParser.findValue( "name", item.getValuesFor("payload") );
		String itemState = (String) ContentParser.findValue( "checked", item.getValuesFor("payload") );
		
		if( itemName.startsWith("userdata") )
		{
			// Se l'item sono i plugin permessi sui dati personali aggiorna i permessi
			if( property.equals("newsletter") )
			{
				// Newsletter on: marketing privacy is granted under the "mymc-ans67123" key, and
				// only the marketing privacy params are posted.
				if( itemState.equals("1") )
				{
					profile.setPrivacy( "marketing", true, "mymc-ans67123", null );
					params.putAll( profile.buildPrivacyParamsFor( "marketing" ) );
				}
				else
				{
					// Newsletter off also sets newsletter_birthday to the same unchecked state,
					// unchecks switch "userdata_0", and posts both the privacy params and that
					// profile value.
					profile.setPrivacy( "marketing", false, "mymc-ans67123", null );
					profile.setProfileValue( "newsletter_birthday", itemState );
					profileList.setSwitchChecked( "userdata_0", false );
					
					params.putAll( profile.buildPrivacyParamsFor( "marketing" ) );
					params.put("profile[newsletter_birthday]", itemState);
				}
				
				session.setSession( profile );
			}
			else
			{
				// Turning newsletter_birthday on also grants marketing and checks switch
				// "userdata_1"; turning it off leaves marketing as it is.
				if( property.equals("newsletter_birthday") )
				{
					if( itemState.equals("1") )
					{
						profile.setPrivacy( "marketing", true, "mymc-ans67123", null );
						profileList.setSwitchChecked( "userdata_1", true );
						
						params.putAll( profile.buildPrivacyParamsFor( "marketing" ) );
					}
					
					profile.setProfileValue( property, itemState );
				}
				else
					profile.setProfileValue( property, itemState );
				
				// For example, property "newsletter_birthday" switched on posts
				// "profile[newsletter_birthday]"="1" together with the marketing privacy params.
				params.put("profile["+property+"]", itemState);
				session.setSession( profile );
			}
			
			try
			{
				session.updateRegistration(params, "mode-post");
			}
			catch( ApiException ex )
			{
				ex.printStackTrace();
			}
		}
		
		if( itemName.equals("google") || itemName.equals("facebook") || itemName.equals("twitter") || itemName.equals("instagram") )
		{
			// Switching on starts loginWithSocial for the provider whose toString equals the name,
			// then keeps the switch unchecked until the provider callback succeeds and re-checks
			// pendingSocial.
			if( itemState.equals("1") )
			{
				for( Provider provider : Provider.values() )
				{
					if( itemName.equals(provider.toString()) )
						session.loginWithSocial( provider );
				}
				
				pendingSocial = itemName;
				profileList.setSwitchChecked( itemName, false );
			}
			else
			{
				// Switching off removes the value stored under the provider's name, saves the
				// session and posts the logout; the switch is unchecked only when logoutSocial
				// does not throw.
				for( Provider provider : Provider.values() )
				{
					if( itemName.equals(provider.toString()) )
					{
						profile.removeValue( provider.toString() );
						session.setSession( profile );
						
						try
						{
							session.logoutSocial( provider, "mode-post" );
							profileList.setSwitchChecked( itemName, false );
						}
						catch( ApiException ex )
						{
							ex.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Dispatches on the event name through three independent checks: the profiling reply, the
	 * social-login callbacks, and the "MyMcResponse" server reply.
	 */
	@Override
	public void onMessage( String event, String message )
	{
		// status_code matches only when it is an Integer equal to 200, because equals compares
		// boxed types.
		Integer resultCode = 200;
		if( event.equals("ProfilingResponse") )
		{
			ResponseData profiling = profilingRequest.getResponseHolder();
			// For the user-alert call, a failed reply whose "error::survey" is "missing" shows the
			// survey dialog once profiling is turned off; a successful reply to any other
			// profiling call switches the survey row to "modify".
			if( profiling.getValue("call").toString().startsWith( AppConfig.PROFILE_GET_USER_ALERT.getValue()) )
			{
				if( !profiling.getValue("status_code").equals(resultCode) )
				{
					String errorType = profiling.getText("error::survey", true);
					
					if( errorType != null )
					{
						// An absent stop_showing_alert counts as false, so the dialog is shown.
						Boolean neverShowAlert = (profiling.getValue("error::stop_showing_alert") == null) ? false : (Boolean) profiling.getValue("error::stop_showing_alert");
						
						if( errorType.equals("missing") && neverShowAlert.equals(false) )
						{
							profilingRequest.setProfiling( false );
							UserProfileSurveyDialog pDialog = new UserProfileSurveyDialog( this, appContext );
							pDialog.showDialog();
						}
					}
				}
			}
			else if( profiling.getValue("status_code").equals(resultCode) )
			{
				// Requires the list to be built already; the row is swapped in place inside the
				// adapter.
				BindingItem surveyItem = itemAdapter.findItem("property", "survey");
				itemAdapter.replaceItem(surveyItem, buildSurveyItems ( "survey", "Survey", "Survey", R.drawable.survey_icon_c, true ));
			}
		}
		
		if( event.equals(FacebookHelper.LOGIN_CALLBACK) )
		{
			// Cancel and error results are recognised by message prefix. A successful login only
			// requests "/me"; the token is saved when GRAPH_CALLBACK arrives.
			if( !message.startsWith("cancelled") && !message.startsWith("error") )
			{
				Bundle params = new Bundle();
				params.putString("fields", "id,name,email,gender,birthday");
				FacebookHelper.getInstance().requestGraphPath( "/me", params );
			}
		}
		else if( event.equals(FacebookHelper.GRAPH_CALLBACK) )
		{
			// No cancel or error check here: the helper's current access token is stored and
			// posted whenever the Graph callback fires.
			profile.storeAccessToken( Provider.FACEBOOK, FacebookHelper.getInstance().getAccessToken().getToken() );
			session.setSession( profile );
			
			if( pendingSocial != null )
				profileList.setSwitchChecked( pendingSocial, true );
			
			try
			{
				session.updateRegistration( profile.buildSocialParams(Provider.FACEBOOK), "mode-post" );
			}
			catch( ApiException ex )
			{
				ex.printStackTrace();
			}
		}
		else if( event.equals(GooglePlusHelper.GPLUS_CALLBACK) )
		{
			if( !message.startsWith("cancelled") && !message.startsWith("error") )
			{
				// Google stores the helper's ID token, where the other providers store an access
				// token.
				profile.storeAccessToken( Provider.GOOGLE_PLUS, GooglePlusHelper.getInstance().getIdToken() );
				session.setSession( profile );
				
				if( pendingSocial != null )
				{
					profileList.setSwitchChecked( pendingSocial, true );
				}
				
				try
				{
					session.updateRegistration( profile.buildSocialParams(Provider.GOOGLE_PLUS), "mode-post" );
				}
				catch( ApiException ex )
				{
					ex.printStackTrace();
				}
			}
		}
		else if( event.equals(TwitterHelper.TWITTER_CALLBACK) )
		{
			if( !message.startsWith("cancelled") && !message.startsWith("error") )
			{
				// Same store, re-check and post sequence as Google, using the Twitter token.
				profile.storeAccessToken( Provider.TWITTER, TwitterHelper.getInstance().getAccessToken() );
				session.setSession( profile );
				
				if( pendingSocial != null )
				{
					profileList.setSwitchChecked( pendingSocial, true );
				}
				
				try
				{
					session.updateRegistration( profile.buildSocialParams(Provider.TWITTER), "mode-post" );
				}
				catch( ApiException ex )
				{
					ex.printStackTrace();
				}
			}
		}
		else if( event.equals(InstagramHelper.INSTAGRAM_CALLBACK) )
		{
			if( !message.startsWith("cancelled") && !message.startsWith("error") )
			{
				// Same sequence again for Instagram.
				profile.storeAccessToken( Provider.INSTAGRAM, InstagramHelper.getInstance().getAccessToken() );
				session.setSession( profile );
				
				if( pendingSocial != null )
				{
					profileList.setSwitchChecked( pendingSocial, true );
				}
				
				try
				{
					session.updateRegistration( profile.buildSocialParams(Provider.INSTAGRAM), "mode-post" );
				}
				catch( ApiException ex )
				{
					ex.printStackTrace();
				}
			}
		}
		
		if( event.equals("MyMcResponse") )
		{
			// A sessions reply only shows its message text and never reaches the status handling
			// below.
			if( mymcResponse.getValue("call").toString().startsWith( AppConfig.MYMC_SESSIONS.getValue() ) )
			{
				findViewById(R.id.sessiontext).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.sessiontext)).setText( mymcResponse.getText("data:sessions:message", true) );
			}
			else
			{
				// Failures are handled in order. An invalid token removes the stored token; an
				// internal server error resets the session; both then go to MyMcHome. Any other
				// "application" error resets the session and shows a dialog whose dismissal is
				// handled by UserProfileDismissListener. Any other error shows a dialog and the
				// user stays on this screen.
				if( !mymcResponse.getValue("status_code").equals(resultCode) )
				{
					ApiError respError = new ApiError( mymcResponse.getValue("error").toString() );
					
					if( respError.contains( "application", "application_invalid_token_error" ) )
					{
						ProfileManager profile = session.getSession();
						profile.removeValue( "mymc-ans67123" );
						session.setSession( profile );
					}
					else if( respError.contains( "application", "server_internal_error" ) )
					{
						session.setSession( session.resetSession() );
					}
					else if( respError.hasPrefix( "application" ) )
					{
						session.setSession( session.resetSession() );
						
						SimpleDialog pDialog = new SimpleDialog( appContext );
						pDialog.getDialog().setOnDismissListener(new UserProfileDismissListener( this ) );
						pDialog.showDialog( new String[]{ "ATTENZIONE!",  respError.toLocalizedString(appContext) } );
						return;
					}
					else
					{
						// Each social validation error unchecks that provider's switch and drops
						// its stored value from the profile; several can apply to one reply.
						if( respError.hasPrefix( "validation.social.facebook" ) )
						{
							profileList.setSwitchChecked( "facebook", false );
							profile.removeValue( Provider.FACEBOOK.toString() );
						}
						
						if( respError.hasPrefix( "validation.social.google" ) )
						{
							profileList.setSwitchChecked( "google", false );
							profile.removeValue( Provider.GOOGLE_PLUS.toString() );
						}
						
						if( respError.hasPrefix( "validation.social.twitter" ) )
						{
							profileList.setSwitchChecked( "twitter", false );
							profile.removeValue( Provider.TWITTER.toString() );
						}
						
						if( respError.hasPrefix( "validation.social.instagram" ) )
						{
							profileList.setSwitchChecked( "instagram", false );
							profile.removeValue( Provider.INSTAGRAM.toString() );
						}
						
						SimpleDialog pDialog = new SimpleDialog( appContext );
						pDialog.showDialog( new String[]{ "ATTENZIONE!",  respError.toLocalizedString(appContext) } );
						return;
					}
					
					// Reached only by the invalid-token and internal-error branches; the other
					// branches return earlier.
					globalData.launchActivity( appContext, MyMcHome.class );
					finish();
				}
				else
				{
					// On success, an app-info reply only stores the privacies list when present;
					// any other reply is treated as user data, saved, and the list is built if it
					// is not built yet.
					if( mymcResponse.getValue("call").toString().startsWith( AppConfig.MYMC_GET_APPINFO.getValue() ) )
					{
						if( mymcResponse.getValue("data:privacies") != null )
							session.setPrivacies( (JSONArray)mymcResponse.getValue("data:privacies") );
					}
					else
					{
						saveUserData( mymcResponse );
						showProfileData();
					}
				}
			}
		}
	}
	
	/**
	 * Opens the registration screen in "MODIFY" mode with STEP_MAX 0.
	 */
	public void clickModifyProfile( View view )
	{
		Intent registerPage = new Intent( appContext, MyMcRegister.class );
		registerPage.putExtra("ACTION", "MODIFY");
		registerPage.putExtra("STEP_MAX", 0);
		
		globalData.launchIntent( BaseActivity.appContext, registerPage );
	}
	
	public void mymcGotoSurvey ( View view )
	{
		Intent surveyPage = new Intent( appContext, SurveyActivity.class );
		globalData.launchIntent( BaseActivity.appContext, surveyPage );
	}
	
	/**
	 * Passes every result to all four login helpers, whichever one started the login.
	 */
	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		GooglePlusHelper.getInstance().onActivityResult(requestCode, resultCode, data);
		TwitterHelper.getInstance().onActivityResult(requestCode, resultCode, data);
		InstagramHelper.getInstance().onActivityResult(requestCode, resultCode, data);
		FacebookHelper.getInstance().onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Order matters: the extra is read, a pending section can leave before any layout is inflated,
	 * then the layout, fonts, list, tracking and bottom buttons are set up before the server reply
	 * that fills the list is requested.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
    	// Read only on first creation; after a recreation the flag keeps its default of false.
    	if( savedInstanceState == null && (getIntent().getExtras() != null) )
    		skipUserUpdate = getIntent().getExtras().getBoolean("SKIP_USER_UPDATE", false);
		
    	session.addAppHeaders( appContext );
    	// A pending MCWALLET, SALVAEURO or SUMMERDAYS section launches that screen and finishes
    	// this one; any other value falls through to the normal setup.
    	Section redirectSection = session.getSession().takePendingSection();
    	if( redirectSection != null )
    	{
    		switch( redirectSection )
    		{
    			case MCWALLET: globalData.launchActivity( appContext, WalletHome.class ); finish();  return;
    			case SALVAEURO: globalData.launchActivity( appContext, SalvaeuroHome.class ); finish();  return;
    			case SUMMERDAYS: globalData.launchActivity( appContext, SummerdaysActivity.class ); finish();  return;
    		}
    	}
    	
		contentContainer = (RelativeLayout) findViewById( R.id.rowMainContent );
		contentContainer.addView( getLayoutInflater().inflate(R.layout.mymc_profile_user, null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) );
		
		if( findViewById(R.id.headerYellowTitle) != null )
			findViewById(R.id.headerYellowTitle).setVisibility(View.GONE);
		
		applyTypefaceByClass( contentContainer, FontCache.getInstance().getTypeface("flamacb"), Button.class );
		applyTypefaceByClass( contentContainer, FontCache.getInstance().getTypeface("flamacb"), TextView.class );
		
		profileList = (ExpandableItemList) findViewById(R.id.userProfileProperties);
		// Uses the BaseActivity session for tracking, not the MyMcAccount field of the same name.
		super.session.trackScreen("MyMc - Profile");
		
		bindBottomButtons();
		profileButton.setSelected(true);
		
		// Sottoscrive alle notifiche di connessione con il server
		ListenerRegistry.register("MyMcResponse", this);
		
		// Nasconde il pannello fino ad aggiornamento avvenuto
		findViewById(R.id.userProfileDataScroll).setVisibility(View.INVISIBLE);
		
		if( skipUserUpdate ) //se skipUserUpdate true prende l'user id senza aggiornare dal serv
		{
			profile = session.getSession();
			showProfileData();
		}
		else if( session.getSession().getTokenFor( "mymc-ans67123" ) != null && !session.getSession().getTokenFor( "mymc-ans67123" ).isEmpty() )
		{
			// Runs only with a non-empty stored token; the reply arrives as "MyMcResponse" and
			// builds the list through saveUserData and showProfileData.
			try {
				session.registerApp( null, "mode-get" );
			} catch (ApiException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		session.addAppHeaders( appContext );
		profilingRequest.addAppHeaders( appContext );
    	// Only a null token closes the screen; otherwise every event this activity handles is
    	// registered again before the fetches below.
    	if( session.getSession().getTokenFor( "mymc-ans67123" ) != null )
    	{
			ListenerRegistry.register( "MyMcResponse", this );
			ListenerRegistry.register( "ProfilingResponse", this );
    		ListenerRegistry.register( FacebookHelper.LOGIN_CALLBACK, this );
			ListenerRegistry.register( FacebookHelper.GRAPH_CALLBACK, this );
			ListenerRegistry.register( GooglePlusHelper.GPLUS_CALLBACK, this );
			ListenerRegistry.register( TwitterHelper.TWITTER_CALLBACK, this );
			ListenerRegistry.register( InstagramHelper.INSTAGRAM_CALLBACK, this );
			
			profile = session.getSession();
			// The header is refreshed only when the concatenated first and last names are not
			// empty.
			if( !(profile.getFirstName()+profile.getLastName()).isEmpty() )
				updateHeader();
			
			// Any profile with an id makes the panel visible, even before the list has been built.
			if( profile.getId() != null )
			{
				findViewById(R.id.userProfileDataScroll).setVisibility(View.VISIBLE);
			}
			
			try {
				// Both fetches run without a modal; the replies come back as "MyMcResponse"
				// (sessions text) and "ProfilingResponse" (survey alert).
				session.fetchSessions( null, "mode-get-nomodal" );
				profilingRequest.fetchUserAlert( "mode-get-nomodal" );
			} catch (ApiException e) {
				e.printStackTrace();
			}
    	}
    	else
    		finish();
	}
	
	public void openDisableAccount ( View view )
	{
		globalData.launchActivity( appContext, MyMcDisableUser.class );
	}
	
	/**
	 * Opens the privacy policy in whichever app handles ACTION_VIEW for the URI.
	 */
	public void openPrivacyPage ( View view )
	{
		Intent browser = new Intent(Intent.ACTION_VIEW);
		browser.setData(Uri.parse("https://account.example/privacy-policy?from_mobile=1"));
		startActivity(browser);
	}
	
	/**
	 * Asks for logout confirmation by relabelling the dialog's close button and replacing its
	 * click handler with UserProfileLogoutListener, so pressing it runs that listener with this
	 * dialog.
	 */
	public void userLogout ( View view )
	{
		// Mostra un dialogo per il logout dell'utente
		SimpleDialog pDialog = new SimpleDialog( appContext );
		pDialog.showDialog( new String[]{ "ATTENZIONE!",  "Confermi di volere uscire?" } );
		
		Button closeButton = (Button)pDialog.getDialog().findViewById(R.id.close_button);
		closeButton.setText("CONFERMA");
		pDialog.getDialog().findViewById(R.id.close_button).setOnClickListener( new UserProfileLogoutListener( this, pDialog ) );
	}
}
