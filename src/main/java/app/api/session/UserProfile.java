package app.api.session;

import json.core.JsonException;
import json.core.JsonObject;

/**
 * Each key is read in its own try so that one missing or unreadable key leaves only that field
 * null while the remaining fields still load.
 */
public final class UserProfile {
	
	private String facebookUid;
	private String email;
	private String name;
	private String surname;
	private String username;
	private String id;
	
	public UserProfile(JsonObject json) {
		try {
			this.facebookUid = json.get("fbuid").toString();		
		} catch (JsonException e) {}
		try {
			this.id = json.get("id").toString();		
		} catch (JsonException e) {}
		try {
			this.email = json.get("email").toString();		
		} catch (JsonException e) {}
		try {
			this.username = json.get("username").toString();		
		} catch (JsonException e) {}
		try {
			this.name = json.get("name").toString();		
		} catch (JsonException e) {}
		try {
			this.surname = json.get("surname").toString();		
		} catch (JsonException e) {}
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
