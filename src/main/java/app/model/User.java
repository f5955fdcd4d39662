/*
 * Builds a user from a JSON object: required identity fields, optional website and bio, and
 * follower and media counts when a counts block is present. Equality and hashing rest on id alone.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class User extends JsonModel {
	protected int id;
	protected String fullName;
	protected String profilePicture;
	protected String bio;
	protected String website;
	protected String username;

	/**
	 * -1 marks a count that was not supplied; the constructor sets it again either way.
	 */
	protected int followedBy = -1;
	protected int mediaCount = -1;
	protected int follows = -1;

	public User(JSONObject json, String name) throws JSONException {
		super(json, name);

		// getInt and getString throw JSONException when a key is missing, so construction fails
		// instead of yielding a partial user.
		setId(json.getInt("id"));
		setUsername(json.getString("username"));
		setFullName(json.getString("full_name"));
		setProfilePicture(json.getString("profile_picture"));
		// optString gives a default instead of throwing when the key is absent.
		setWebsite(json.optString("website"));
		setBio(json.optString("bio"));
		if (json.has("counts")) {
			// Once counts is present, followed_by, follows and media are all required.
			JSONObject counts = json.getJSONObject("counts");
			setFollowedBy(counts.getInt("followed_by"));
			setFollows(counts.getInt("follows"));
			setMediaCount(counts.getInt("media"));
		} else {
			setFollowedBy(-1);
			setFollows(-1);
			setMediaCount(-1);
		}

	}

	public String getFullName() {
		return fullName;
	}

	protected void setFollowedBy(int followedBy) {
		this.followedBy = followedBy;
	}

	public int getId() {
		return id;
	}

	protected void setFollows(int follows) {
		this.follows = follows;
	}

	protected void setBio(String bio) {
		this.bio = bio;
	}

	protected void setId(int id) {
		this.id = id;
	}

	protected void setFullName(String fullName) {
		this.fullName = fullName;
	}

	protected void setMediaCount(int mediaCount) {
		this.mediaCount = mediaCount;
	}

	protected void setProfilePicture(String profilePicture) {
		this.profilePicture = profilePicture;
	}

	protected void setUsername(String username) {
		this.username = username;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		// Exact class comparison means a subclass instance with the same id never equals a User.
		if (obj.getClass() != User.class) {
			return false;
		}

		if (((User) obj).getId() == this.getId()) {
			return true;
		}

		return false;
	}

	@Override
	public int hashCode() {
		// Matches equals, which rests on id alone.
		return id;
	}

	protected void setWebsite(String website) {
		this.website = website;
	}

}
