package com.talredor.urlshortner.models;

import com.google.gson.annotations.SerializedName;

/**
 * JSON answer of is.gd: shorturl on success, errorcode and errormessage on failure.
 */
public class IsgdService {
    @SerializedName("shorturl")
    private String shortUrl;
    @SerializedName("errorcode")
    private Integer errorCode;
    @SerializedName("errormessage")
    private String errorMessage;

    public final String getShortUrl() {
        return this.shortUrl;
    }

    public final Integer getErrorCode() {
        return this.errorCode;
    }

    public final String getErrorMessage() {
        return this.errorMessage;
    }
}
