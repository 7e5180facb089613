/*
 * Exchanges an authorization code for a Bitly access token through a Retrofit-declared form POST,
 * and lazily builds one cached Retrofit implementation of that interface. The first getService
 * call builds an OkHttp client with header-level logging and a lenient Gson converter that maps
 * the JSON reply to BitlyAuthResponse. Later calls return the same instance. Callers get an
 * unexecuted Call that they must execute or enqueue themselves.
 */
package com.talredor.urlshortner.api

import com.google.gson.GsonBuilder
import com.talredor.urlshortner.models.BitlyAuthResponse
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface BitlyAuthService {

    /**
     * client_id, client_secret and code go as form fields in the body. redirect_uri is appended to
     * the URL query exactly as given, with no further encoding, so the caller must pass it already
     * encoded.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("/oauth/access_token")
    fun requestAccessToken(
        @Field("client_id") clientId: String,
        @Field("client_secret") clientSecret: String,
        @Field("code") code: String,
        @Query("redirect_uri", encoded = true) redirectUri: String
    ): Call<BitlyAuthResponse>

    companion object {
        // Stays null until the first getService call, then holds the instance that every later
        // call returns.
        private var service: BitlyAuthService? = null

        fun getService(): BitlyAuthService {
            if (service == null) {
                val loggingInterceptor = HttpLoggingInterceptor()
                // Bodies are not logged: they hold the client secret, the code and the access token.
                loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
                val httpClient = OkHttpClient.Builder()
                httpClient.addInterceptor(loggingInterceptor)
                val gsonBuilder = GsonBuilder()
                // Lenient parsing lets Gson accept JSON that strict mode rejects, such as unquoted
                // names or single-quoted strings.
                gsonBuilder.setLenient()
                val gson = gsonBuilder.create()
                val builder = Retrofit.Builder()
                builder.baseUrl("https://api-ssl.bitly.com")
                    .addConverterFactory(GsonConverterFactory.create(gson))
                builder.client(httpClient.build())
                service = builder.build().create(BitlyAuthService::class.java)
            }
            return service as BitlyAuthService
        }
    }
}
