/*
 * Mutable holder for one user record: an id, JSON text, emialId, a deleted flag, a type and an
 * access token. Every string starts null and isDeleted starts 0, and the setters store whatever
 * they are given without checks.
 */
package com.app.common.util;

/**
 * A row of the User table in DBHelper.
 */
public class User {
    private String userId;
    private String json;
    private String emialId;
    /**
     * Held as an int rather than a boolean, so callers compare it with a number.
     */
    private int isDeleted;
    private String type;
    /**
     * Kept as a plain string field on the object.
     */
    private String accessToken;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getEmialId() {
        return emialId;
    }

    public void setEmialId(String emialId) {
        this.emialId = emialId;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
