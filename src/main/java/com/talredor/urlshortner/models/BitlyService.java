/*
 * Holds a JSON response read by Gson, mapping the data, status_code and status_txt keys onto
 * private fields that are only exposed through getters.
 */
package com.talredor.urlshortner.models;

import com.google.gson.annotations.SerializedName;

public final class BitlyService
{
    @SerializedName("data")
    private data data;
    /**
     * As a boxed Integer, this stays null when the JSON omits status_code.
     */
    @SerializedName("status_code")
    private Integer statusCode;
    @SerializedName("status_txt")
    private String statusTxt;

    public final data getData()
    {
        return this.data;
    }

    public final Integer getStatusCode()
    {
        return this.statusCode;
    }

    public final String getStatusTxt()
    {
        return this.statusTxt;
    }
}
