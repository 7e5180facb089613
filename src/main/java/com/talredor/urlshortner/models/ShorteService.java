/*
 * Gson target holding the shortenedUrl and status strings of a reply; with no setters, Gson is the
 * only writer, and a field stays null when its key is absent.
 */
package com.talredor.urlshortner.models;

import com.google.gson.annotations.SerializedName;

public final class ShorteService {
    @SerializedName("shortenedUrl")
    private String shortenedUrl;
    @SerializedName("status")
    private String status;

    public final String getShortenedUrl() {
        return this.shortenedUrl;
    }

    public final String getStatus() {
        return this.status;
    }
}
