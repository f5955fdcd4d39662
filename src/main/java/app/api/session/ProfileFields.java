/*
 * Abstract holder for the editable user profile fields, all kept as plain strings. ProfileManager
 * extends it: it fills the fields from JSON, overrides setGender to turn "male" and "female" into
 * "M" and "F", and reads them back through the getters to build request parameters and change
 * sets. Nothing here checks or converts values, so any normalising has to happen in a subclass
 * override.
 */
package app.api.session;

public abstract class ProfileFields {
	private String id;
	private String email;
	private String firstName;
	private String lastName;
	private String birthday;
	private String gender;
	private String tutorEmail;
	private String password;
	
	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	public String getTutorEmail() {
		return tutorEmail;
	}
	public void setTutorEmail(String tutorEmail) {
		this.tutorEmail = tutorEmail;
	}


}
