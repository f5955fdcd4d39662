/*
 * Reads a user record out of a JSONObject, one key at a time. A missing key throws JSONException,
 * and the catch around that single read leaves just that field null, so the other fields still
 * load. Each value is stored as its toString form, so numeric ids become strings.
 */
package app.api.session;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserProfile {
	
	private String facebookUid;
	private String email;
	private String name;
	private String surname;
	private String username;
	private String id;
	
	public UserProfile(JSONObject json) {
		try {
			this.facebookUid = json.get("fbuid").toString();		
		} catch (JSONException e) {}
		try {
			this.id = json.get("id").toString();		
		} catch (JSONException e) {}
		try {
			this.email = json.get("email").toString();		
		} catch (JSONException e) {}
		try {
			this.username = json.get("username").toString();		
		} catch (JSONException e) {}
		try {
			this.name = json.get("name").toString();		
		} catch (JSONException e) {}
		try {
			this.surname = json.get("surname").toString();		
		} catch (JSONException e) {}
	}
	
	public String getEmail() {
		return email;
	}

	public String getFacebookUid() {
		return facebookUid;
	}

	public String getName() {
		return name;
	}

	public String getSurname() {
		return surname;
	}

	public String getUsername() {
		return username;
	}


}
