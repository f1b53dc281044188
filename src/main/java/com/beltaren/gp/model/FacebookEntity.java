/*
 * Plain holder for a Facebook user profile plus a client id and secret. Every field is a string
 * that is set and read through plain getters and setters, and nothing is validated, parsed or
 * converted here. Values come in and go out exactly as the caller supplied them.
 */
package com.beltaren.gp.model;

public class FacebookEntity {

    /**
     * clientId and clientSecret travel with the profile but are kept out of toString.
     */
    private String clientId;
    private String clientSecret;
    private String id;
    private String email;
    private String firstName;
    private String gender;
    private String lastName;
    private String link;
    private String locale;
    private String name;
    private String timezone;
    /**
     * verified is a string, not a boolean, so its text is stored unchanged and callers must
     * compare the text.
     */
    private String verified;
    /**
     * updatedTime and timezone are also raw strings; no date or offset parsing happens here.
     */
    private String updatedTime;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getVerified() {
        return verified;
    }

    public void setVerified(String verified) {
        this.verified = verified;
    }

    public String getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(String updatedTime) {
        this.updatedTime = updatedTime;
    }

    @Override
    public String toString() {
        // Leaves out clientId and clientSecret, so logging this object never prints them.
        return "FacebookEntity{id=" + id + ", name=" + name + ", email=" + email + ", firstName=" + firstName
                + ", lastName=" + lastName + ", gender=" + gender + ", link=" + link + ", locale=" + locale
                + ", timezone=" + timezone + ", verified=" + verified + ", updatedTime=" + updatedTime + "}";
    }
}
