/*
 * Keeps the signed-in user's profile in memory: the inherited fields, privacy settings keyed by
 * name and extra profile values. Social login tokens go to the Keychain under the provider's
 * lowercase name instead. loadProfile fills this state either from the app's own profile JSON or
 * from a social provider's JSON. The build methods then flatten the state into indexed form
 * parameters such as "privacies[0][name]", and getChangedProfileFields produces a diff against a
 * profile map from the server. clear resets the in-memory state but leaves Keychain entries in
 * place.
 */
package app.api.session;

import android.text.TextUtils;

import app.api.request.MyMcAccount;
import app.content.ContentParser;
import app.content.model.JsonWrapper;
import app.keychain.KeyValueEntry;
import app.keychain.Keychain;
import app.security.Sha1Digest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ProfileManager extends ProfileFields {

	/**
	 * toString gives the lowercase key used three ways: as the Keychain entry name, as the
	 * "provider" request value, and to match the "provider" field of social JSON.
	 */
	public static enum Provider {
		GOOGLE_PLUS("google"),
		FACEBOOK("facebook"),
		TWITTER("twitter"),
		INSTAGRAM("instagram");
		
		private String value;
		
		private Provider(String value) {
			this.value = value;
		}
		
		@Override
		public String toString() {
			return value;
		}

	}
 
	/**
	 * This is one-shot: takePendingSection hands it out once and clears it.
	 */
	private MyMcAccount.Section pendingSection;	
	/**
	 * Keyed by setting name, so a name that comes back from the server replaces or updates the
	 * earlier entry rather than adding a second one.
	 */
	private HashMap<String,PrivacySetting> privacySettings = new HashMap<String,PrivacySetting>();
	private HashMap<String,String> profileValues = new HashMap<String, String>();
	private Keychain storage;
	
	public ProfileManager(Keychain storage) {
		super();
		this.storage = storage;
	}
	
	private Boolean isNullOrEmpty(String string){
		return string==null || string.isEmpty();
	}
	
	public String getAccessToken(Provider provider){
		return getTokenFor(provider.toString());
	}
	
	/**
	 * A field goes into the result only when it is set locally and differs from the server value;
	 * a key missing from profile counts as different. For example, local email "a@b" against a map
	 * without "email" gives {"email": "a@b"}.
	 */
	public HashMap<String, String> getChangedProfileFields(HashMap<String, String> profile){
		HashMap<String, String> fields = new HashMap<String, String>();
		if(!isNullOrEmpty(getEmail()) && !this.getEmail().equals(profile.get("email"))) fields.put("email", getEmail());
		if(!isNullOrEmpty(getFirstName()) && !this.getFirstName().equals(profile.get("first_name"))) fields.put("first_name",getFirstName());
		if(!isNullOrEmpty(getLastName()) && !this.getLastName().equals(profile.get("last_name"))) fields.put("last_name",getLastName());
		if(!isNullOrEmpty(getGender()) && !this.getGender().equals(profile.get("gender"))) fields.put("gender",getGender());
		if(!isNullOrEmpty(getBirthday()) && !this.getBirthday().equals(profile.get("birthday"))) fields.put("birthday",getBirthday());
		if(!isNullOrEmpty(getPassword()) && !this.getPassword().equals(profile.get("password"))) fields.put("password",getPassword());
		if(!isNullOrEmpty(getTutorEmail()) && !this.getTutorEmail().equals(profile.get("tutor_email"))) fields.put("tutor_email",getTutorEmail());
		return fields;
	}
	
	public void storeAccessToken(Provider provider, String token){
		storeValue(provider.toString(), token);
	}
	

	public void loadProfile(String content, Provider provider){
		// Any parse or null error is swallowed, so fields set before the failure stay changed and
		// the rest keep their old values.
		try{
			JsonWrapper json = new JsonWrapper(content);
			// A null provider means the app's own profile JSON, which also carries privacies,
			// extra profile values and linked social accounts.
			if(provider == null){
				setId(		json.getText("id"));
				setEmail(	json.getText("email"));
				setFirstName(json.getText("first_name"));
				setLastName(json.getText("last_name"));
				setBirthday(json.getText("birthday"));
				setGender(	json.getText("gender"));
				
				setTutorEmail(json.getText("suggested_tutor"));
				
				// Each optional array is parsed only when its key is present; a privacy value
				// counts as enabled only when it is exactly "1".
				if(json.getValueOrNull("privacies")!=null)
					for(JsonWrapper privacy : ContentParser.parseItemsAt(json.getJson(), "privacies"))
						setPrivacy(	privacy.getText("name"),
									privacy.getText("value").equals("1"),
									privacy.getText("app_id"),
									privacy.getText("tutor_id")
								);

				if(json.getValueOrNull("profile")!=null)
					for(JsonWrapper profileField : ContentParser.parseItemsAt(json.getJson(), "profile"))
						setProfileValue(profileField.getText("name"),profileField.getText("value"));
				
				// For each linked account whose provider matches an enum value and has a uid, the
				// SHA-1 hex of the uid is stored as that provider's token.
				if(json.getValueOrNull("social")!=null)
					for(JsonWrapper profileField : ContentParser.parseItemsAt(json.getJson(), "social")){
					 for(Provider crtProvider:Provider.values()){
						 if(profileField.getText("provider").equals(crtProvider.toString()) && profileField.getText("uid")!=null){
							 	storeAccessToken(crtProvider, Sha1Digest.sha1Hex(profileField.getText("uid")));
						 }
					 }
				}
			}
			else {
				switch (provider) {
					case FACEBOOK:
						setEmail(	json.getText("email"));
						setFirstName(json.getText("middle_name")!=null?	json.getText("first_name")+" "+json.getText("middle_name"):
																		json.getText("first_name"));
						setLastName(json.getText("last_name"));
						// A birthday of "01/02/2000" becomes "02-01-2000": the first two parts
						// trade places and the parts are joined with dashes.
						if(json.getText("birthday")!=null){
							// swap the first two date parts and join with dashes
							String[] date = json.getText("birthday").split("/");
							String first = date[0];
							date[0] = date[1];
							date[1] = first;
							setBirthday(	TextUtils.join("-",date));
						}
						break;
					case GOOGLE_PLUS:
						setEmail(	json.getText("email"));
						setFirstName(json.getText("middle_name")!=null?	json.getText("first_name")+" "+json.getText("middle_name"):
																		json.getText("first_name"));
						setLastName(json.getText("last_name"));
						if(json.getText("birthday")!=null){
							String[] date = json.getText("birthday").split("/");
							String first = date[0];
							date[0] = date[1];
							date[1] = first;
							setBirthday(	TextUtils.join("-",date));							
						}
						break;
					case INSTAGRAM:
					case TWITTER:
						// The name is split on whitespace; "Ann Lee Smith" gives first name "Ann"
						// and last name "Lee", and later parts are dropped.
						String[] name = json.getText("name").split("\\s");
						if(name.length>0)
							setFirstName(name[0]);
						if(name.length>1)
							setLastName(name[1]);
						// Returning here skips setGender below, which only the Facebook and Google
						// cases reach through break.
						return;
					default:
						return;
				}
				setGender(	json.getText("gender"));
			}
		}catch (Exception e) {}
	}
		
	/**
	 * When a stored setting already exists and its value differs, only the value changes and its
	 * appId and tutorId are kept; in every other case a new setting replaces the entry.
	 */
	public void setPrivacy(String name, Boolean value, String appId, String tutorId){
		if(isPrivacyEnabled(name) != value && privacySettings.get(name)!=null)
			privacySettings.get(name).setValue(value);
		else
			privacySettings.put(name,new PrivacySetting(name, value,appId,tutorId)); 
	
	}
	
	public void storeValue(String name, String token){
		storage.putEntry(name, token);
	}

	/**
	 * Produces at most one entry, always at index 0, and nothing when no token is stored for the
	 * provider.
	 */
	public HashMap<String, String> buildSocialParams(Provider provider){
		HashMap<String, String> params = new HashMap<String, String>();
		Integer i = 0;
		String token = getAccessToken(provider);
		if(token!=null){
			params.put("social["+i+"][access_token]", token);
			params.put("social["+i+"][provider]", provider.toString());
			i++;
		}
		return params;
	}
	
	/**
	 * Leaves other values, including null and "M" or "F", unchanged, so clearing to "male" stores
	 * "M".
	 */
	@Override
	public void setGender(String gender) {
		if("male".equals(gender))
			gender="M";
		else if("female".equals(gender))
			gender="F";
		super.setGender(gender);
	}
	
	public void setProfileValue(String key, String value){
		this.profileValues.put(key, value);
	}
	
	/**
	 * Returns null when the Keychain has no entry under that name, which the build methods treat
	 * as having no token.
	 */
	public String getTokenFor(String account){
		KeyValueEntry keyval = storage.getEntry(account);
		if(keyval!=null)
			return keyval.getValue();
		return null;
	}
	
	/**
	 * Index order follows HashMap iteration, not the order settings were loaded; tutorId is not
	 * sent.
	 */
	public HashMap<String, String> buildPrivacyParams(){
		HashMap<String, String> params = new HashMap<String, String>();
		Integer i = 0;
		Iterator<Map.Entry<String, PrivacySetting>> iterator = privacySettings.entrySet().iterator();
		Map.Entry<String,PrivacySetting> entry;
	    while (iterator.hasNext()) {
	        	entry = iterator.next();
	        	params.put(	"privacies["+i+"][name]",entry.getKey());
	        	params.put(	"privacies["+i+"][value]",entry.getValue().getValue()?"1":"0");
	        	params.put(	"privacies["+i+"][app_id]",entry.getValue().getAppId());
	        	i++;
	    }
		return params;
	}
	
	/**
	 * Indices stay consecutive over the providers that have tokens, in enum order: if only
	 * Facebook and Twitter have tokens, Facebook gets social[0] and Twitter gets social[1].
	 */
	public HashMap<String, String> buildAllSocialParams(){
		HashMap<String, String> params = new HashMap<String, String>();
		Integer i = 0;
		String token;
		for(Provider  provider : ProfileManager.Provider.values()){
			token = getAccessToken(provider);
			if(token!=null){
				params.put(	"social["+i+"][access_token]", token);
				params.put( "social["+i+"][provider]", provider.toString());
				i++;
		}
	}
		return params;
	}
	
	/**
	 * A null argument includes every setting; otherwise only the entry whose name key equals the
	 * given string is included, renumbered from 0.
	 */
	public HashMap<String, String> buildPrivacyParamsFor(String tutorId){
		HashMap<String, String> params = new HashMap<String, String>();
		Integer j = 0;
		Iterator<Map.Entry<String, PrivacySetting>> iterator = privacySettings.entrySet().iterator();
		Map.Entry<String,PrivacySetting> entry;
	    while (iterator.hasNext()) {
	        	entry = iterator.next();
	        	if(tutorId==null || entry.getKey().equals(tutorId)){
	        		params.put(	"privacies["+j+"][name]",entry.getKey());
	        		params.put(	"privacies["+j+"][value]",entry.getValue().getValue()?"1":"0");
	        		params.put(	"privacies["+j+"][app_id]",entry.getValue().getAppId());
	        		j++;
	        	}
	    }
		return params;
	}
	
	public MyMcAccount.Section takePendingSection(){
		if(pendingSection==null)
			return null;
		MyMcAccount.Section p = pendingSection;
		pendingSection = null;
		return p;
	}
	
	/**
	 * A name that was never set reads as false.
	 */
	public Boolean isPrivacyEnabled(String name){
		if(privacySettings.containsKey(name))
			return privacySettings.get(name).getValue().booleanValue();
		return false;
	}

	/**
	 * Keychain tokens, the password and any pending section survive this reset.
	 */
	public void clear() {
		setId(null);
		setEmail((String)null);
		setFirstName(null);
		setLastName(null);
		setBirthday((String)null);
		setGender("male");
		setTutorEmail(null);
		privacySettings.clear();
		profileValues.clear();
	}
	
	/**
	 * Removes the keychain entry stored under name, the counterpart of storeValue. The one name
	 * checked here also removes "mymc_user_logged".
	 */
	public void removeValue(String name) {
		if(name.equals("mymc-ans67123"))
			storage.removeEntry("mymc_user_logged");
		storage.removeEntry(name);
	}

	/**
	 * Sends every non-empty field whether or not it changed; getChangedProfileFields gives only
	 * the differences.
	 */
	public HashMap<String, String> buildProfileParams() {
		HashMap<String, String> params = new HashMap<String,String>();
		if(!isNullOrEmpty(getEmail())) params.put("email", getEmail());
		if(!isNullOrEmpty(getFirstName())) params.put("first_name", getFirstName());
		if(!isNullOrEmpty(getLastName())) params.put("last_name", getLastName());
		if(!isNullOrEmpty(getGender())) params.put("gender", getGender());
		if(!isNullOrEmpty(getBirthday())) params.put("birthday", getBirthday());
		if(!isNullOrEmpty(getPassword())) params.put("password", getPassword());
		if(!isNullOrEmpty(getTutorEmail())) params.put("tutor_email", getTutorEmail());
		
		return params;
	}

	/**
	 * Matches against each section's toString; a name with no match leaves any earlier pending
	 * section in place.
	 */
	public void setPendingSection(String sectionName) {
		for(MyMcAccount.Section section : MyMcAccount.Section.values())
			if(section.toString().equals(sectionName))
				pendingSection = section;
		
	}
}
