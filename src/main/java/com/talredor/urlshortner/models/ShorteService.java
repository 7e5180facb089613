package com.talredor.urlshortner.models;

import d.e.c.x.c_2;

/**
 * Both fields stay null unless set from outside, since nothing in this class assigns them.
 */
public final class ShorteService {
    @c_2("shortenedUrl")
    private String shortenedUrl;
    @c_2("status")
    private String status;

    public final String getShortenedUrl() {
        return this.shortenedUrl;
    }

    public final String getStatus() {
        return this.status;
    }
}
