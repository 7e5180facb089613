/*
 * Gson target for an authentication reply that maps the JSON keys access_token, apiKey and login
 * onto three string fields, each exposed only through a getter. Value equality, hashing and
 * toString all cover the same three fields.
 */
package com.talredor.urlshortner.models;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class BitlyAuthResponse {
    /**
     * No constructor is declared, so Gson builds the object through the default one and sets
     * fields by reflection; a key missing from the JSON leaves its field null.
     */
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("apiKey")
    private String apiKey;
    @SerializedName("login")
    private String username;

    public final String getAccessToken() {
        return this.accessToken;
    }

    public final String getUsername() {
        return this.username;
    }

    public final String getApiKey() {
        return this.apiKey;
    }

    public String toString() {
        return "BitlyAuthResponse(accessToken=" + this.accessToken + ", username=" + this.username + ", apiKey=" + this.apiKey + ")";
    }

    public int hashCode() {
        String str = this.accessToken;
        int i = 0;
        // Folds accessToken, username and apiKey with multiplier 31, with a null field counting as
        // 0; when all three are null the result is 0.
        int hashCode = (str != null ? str.hashCode() : 0) * 31;
        String str2 = this.username;
        int hashCode2 = (hashCode + (str2 != null ? str2.hashCode() : 0)) * 31;
        String str3 = this.apiKey;
        if (str3 != null) {
            i = str3.hashCode();
        }
        return hashCode2 + i;
    }

    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof BitlyAuthResponse) {
                BitlyAuthResponse bitlyAuthResponse = (BitlyAuthResponse) obj;
                if (Intrinsics.areEqual(this.accessToken, bitlyAuthResponse.accessToken) && Intrinsics.areEqual(this.username, bitlyAuthResponse.username) && Intrinsics.areEqual(this.apiKey, bitlyAuthResponse.apiKey)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }
}
