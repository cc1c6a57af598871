/*
 * Holds both kinds of sign-in side by side, and each pair is set, tested and cleared on its own,
 * so one can be removed without touching the other. The setters turn null into the empty string
 * and the fields start empty, so no string field is ever null and the has-checks can call length()
 * directly.
 */
package com.pelvaren.javaforms.esignatures;

/**
 * The user's DocuSign sign-in: e-mail and password for the SOAP service,
 * or the OAuth tokens for the REST service.
 */
public class DocusignLogin {
    private String email = "";
    private String password = "";
    private String accessToken = "";
    private String refreshToken = "";
    private long expiration; // when the access token expires, in milliseconds since the epoch

    public DocusignLogin() {
    }

    /**
     * Copies every field into a separate login that can be changed without changing the source.
     */
    public DocusignLogin(DocusignLogin other) {
        email = other.email;
        password = other.password;
        accessToken = other.accessToken;
        refreshToken = other.refreshToken;
        expiration = other.expiration;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email == null ? "" : email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password == null ? "" : password;
    }

    public boolean hasCredentials() {
        return email.length() > 0 && password.length() > 0;
    }

    public void removeCredentials() {
        email = "";
        password = "";
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken == null ? "" : accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken == null ? "" : refreshToken;
    }

    public long getExpiration() {
        return expiration;
    }

    public void setExpiration(long expiration) {
        this.expiration = expiration;
    }

    /** Seconds left until the access token expires. */
    public long getExpiresIn() {
        // This is negative once the token has expired, and the integer division truncates: with
        // 1999 ms left it gives 1.
        return (expiration - System.currentTimeMillis()) / 1000;
    }

    public void setExpiresIn(long seconds) {
        // Measures the lifetime from the moment of the call: expires_in 3600 puts the expiration
        // one hour after now.
        expiration = System.currentTimeMillis() + seconds * 1000;
    }

    /**
     * Either token alone counts as linked, and the expiration is not checked here.
     */
    public boolean hasOauth() {
        return accessToken.length() > 0 || refreshToken.length() > 0;
    }

    public void removeOauth() {
        accessToken = "";
        refreshToken = "";
        expiration = 0;
    }
}
