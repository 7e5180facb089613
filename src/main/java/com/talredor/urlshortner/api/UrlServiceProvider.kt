/*
 * Lazily builds and caches the one Retrofit implementation of UrlShortenerApi. Its client logs
 * full request and response bodies but masks the Authorization header.
 */
package com.talredor.urlshortner.api

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object UrlServiceProvider {

    private var service: UrlShortenerApi? = null

    fun getService(): UrlShortenerApi {
        if (service == null) {
            val loggingInterceptor = HttpLoggingInterceptor()
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
            // Bitly's access token travels in this header.
            loggingInterceptor.redactHeader("Authorization")
            val httpClient = OkHttpClient.Builder()
            httpClient.addInterceptor(loggingInterceptor)
            val builder = Retrofit.Builder()
            // Retrofit cannot build without a base URL. Relative endpoint paths resolve against
            // this host, and an absolute endpoint URL replaces it.
            builder.baseUrl("https://google.com")
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
            builder.client(httpClient.build())
            service = builder.build().create(UrlShortenerApi::class.java)

        }
        return service as UrlShortenerApi
    }
}
