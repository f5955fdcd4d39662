/*
 * Holds one named privacy flag with the app and tutor ids it applies to; ProfileManager keys these
 * by name and reads the value and app id to build request parameters.
 */
package app.api.session;

public class PrivacySetting{

	String name;
	Boolean value;
	String appId;
	String tutorId;

	public PrivacySetting(String name, Boolean value, String appId, String tutorId) {
		super();
		setName(name);
		setValue(value);
		setAppId(appId);
		// A tutor id of null or "0" is not stored, so tutorId stays null in both cases.
		if(tutorId!=null && !tutorId.equals("0"))
			setTutorId(tutorId);
	}
	public String getAppId() {
		return appId;
	}
	public void setValue(Boolean value) {
		this.value = value;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public Boolean getValue() {
		return value;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setTutorId(String tutorId) {
		this.tutorId = tutorId;
	}
}
