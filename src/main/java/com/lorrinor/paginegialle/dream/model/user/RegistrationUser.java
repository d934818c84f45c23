/*
 * Holds the social network registration form that is posted to the path in RequestInfo. Each
 * field's RequestField gives the request parameter name and the view id it is bound to. The
 * RequestFieldNotEmpty, RequestFieldEmail and RequestFieldEqual annotations give its checks, each
 * with a string resource as the error message. The getters and setters only read and write the
 * fields.
 */
package com.lorrinor.paginegialle.dream.model.user;

import com.lorrinor.paginegialle.dream.R;

import it.evrelio.core.model.Position;
import it.evrelio.core.model.bind.DateMapper;
import it.evrelio.core.model.bind.LocationMapper;
import it.evrelio.core.model.bind.RequestField;
import it.evrelio.core.model.bind.RequestFieldEmail;
import it.evrelio.core.model.bind.RequestFieldEqual;
import it.evrelio.core.model.bind.RequestFieldNotEmpty;
import it.evrelio.core.model.bind.RequestInfo;

import java.util.Date;

@RequestInfo(path="oauth/oauth_registration/SocialNetwork")
public class RegistrationUser {


    /**
     * Besides being non-empty, the email must pass the email format check, and each check has its
     * own message.
     */
    @RequestField(name="auth_property_email", viewId=R.id.email)
    @RequestFieldNotEmpty(message=R.string.required_user)
    @RequestFieldEmail(message=R.string.wrong_email)
    private String 		email;

    @RequestField(name="auth_password", viewId=R.id.password)
    @RequestFieldNotEmpty(message=R.string.required_password)
    private String 		password;
    
    /**
     * fields names the request parameter auth_password, the name given to the password field
     * above, so the confirmation is compared with that field by its parameter name, not by its
     * Java field name.
     */
    @RequestField(name="auth_password_confirm", viewId=R.id.confirmPassword, tr=true)
    @RequestFieldEqual(fields="auth_password", message=R.string.match_password)
    @RequestFieldNotEmpty(message=R.string.required_password)
    private String 		confirmPassword;
    
    @RequestField(name="auth_property_firstName", viewId=R.id.firstname)
    @RequestFieldNotEmpty(message=R.string.required_firstname)
    private String 		firstName;
    
    @RequestField(name="auth_property_lastName", viewId=R.id.lastname)
    @RequestFieldNotEmpty(message=R.string.required_lastname)
    private String 		lastName;

    /**
     * Unlike the String fields, this Date field and the Position field below name a mapper class
     * in their RequestField.
     */
    @RequestField(name="auth_property_birthday", viewId=R.id.birth_date, mapper=DateMapper.class)
    @RequestFieldNotEmpty(message=R.string.mypg_birth)
    private Date		birthDate;

    /**
     * Bound to the view R.id.gps_city and sent as the location parameter through LocationMapper.
     */
    @RequestField(name="location", viewId=R.id.gps_city, mapper=LocationMapper.class)
    @RequestFieldNotEmpty(message=R.string.required_city)
    private Position	address;
    
    public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getConfirmPassword() {
		return confirmPassword;
	}
	public void setConfirmPassword(String confirmPassword) {
		this.confirmPassword = confirmPassword;
	}
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public Date getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(final Date birthDate) {
		this.birthDate = birthDate;
	}

	public Position getAddress() {
		return address;
	}

	public void setAddress(final Position address) {
		this.address = address;
	}
	
}
