/*
 * Retrofit interface with one call per shortening service. Bitly takes a JSON body and an
 * Authorization header, and TinyURL takes the long URL as a query and answers in plain text. is.gd
 * and v.gd take the URL as a query plus a logstats flag and return JSON, while shorte.st puts the
 * token and the long URL in path segments. Every endpoint is an absolute URL, so the client's base
 * URL plays no part in these requests.
 */
package com.talredor.urlshortner.api;

import com.talredor.urlshortner.models.BitlyShortenResponse;
import com.talredor.urlshortner.models.IsgdService;
import com.talredor.urlshortner.models.ShorteService;
import com.talredor.urlshortner.models.VgdService;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface UrlShortenerApi {
    @Headers("Content-Type: application/json")
    @POST("https://api-ssl.bitly.com/v4/shorten")
    Call<BitlyShortenResponse> shortenWithBitly(@Body JsonObject body, @Header("Authorization") String token);

    @POST("https://tinyurl.com/api-create.php")
    Call<String> shortenWithTinyUrl(@Query("url") String longUrl);

    @GET("https://is.gd/create.php?format=json")
    Call<IsgdService> shortenWithIsGd(@Query("url") String longUrl, @Query("logstats") int logstats);

    /**
     * The long URL fills a path segment, so Retrofit percent-encodes it, slashes included.
     */
    @GET("https://api.shorte.st/s/{token}/{url}")
    Call<ShorteService> shortenWithShorte(@Path("token") String token, @Path("url") String longUrl);

    @GET("https://v.gd/create.php?format=json")
    Call<VgdService> shortenWithVgd(@Query("url") String longUrl, @Query("logstats") int logstats);
}
