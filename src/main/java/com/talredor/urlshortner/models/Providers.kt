/*
 * Turns a long URL into a short one by calling one of five shortening services, chosen by a
 * numeric provider id. shortenUrl checks the input first, then dispatches to one private
 * per-service method. Each of those methods makes a blocking call through UrlServiceProvider and
 * throws when the reply carries no short link. shortenUrl then strips any leading scheme from the
 * result. The id numbers in the Provider constants, in shortenUrl's dispatch and in getProtocol
 * must stay in step.
 */
package com.talredor.urlshortner.models

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.talredor.urlshortner.ApiException
import com.talredor.urlshortner.BitlyUserDetails.INSTANCE as BitlyUserDetails
import com.talredor.urlshortner.ShortenerException
import com.talredor.urlshortner.api.UrlServiceProvider
import com.talredor.urlshortner.util.SettingsPrefs.INSTANCE as SettingsPrefs
import com.talredor.urlshortner.util.UrlUtils
import java.io.IOException

object Providers {

    /**
     * The first constructor argument is the id used by shortenUrl and getProtocol. The constants
     * below use 2 to 5 in the same way.
     */
    private val ISGD = Provider(
        1,
        "is.gd",
        "https://is.gd",
        "is.gd",
        "https://is.gd/create.php?format=json"
    )

    private val VGD = Provider(
        2,
        "v.gd",
        "https://v.gd",
        "v.gd",
        "https://v.gd/create.php?format=json"
    )

    private val BITLY = Provider(
        3,
        "bitly",
        "http://api.bitly.com",
        "bit.ly",
        "https://api-ssl.bitly.com/v4/shorten"
    )

    private val SHORTE_ST = Provider(
        4,
        "shorte.st",
        "https://api.shorte.st",
        "sh.st",
        "https://api.shorte.st/s/{token}/{url}"
    )

    private val TINYURL = Provider(
        5,
        "tinyurl",
        "https://tinyurl.com",
        "tinyurl.com",
        "https://tinyurl.com/api-create.php"
    )

    /**
     * A reply with a non-null errorCode fails with the service's errorMessage. A null body gets
     * past the first check and fails at the elvis with a null message.
     */
    private fun shortenViaIsgd(longUrl: String): String {
        val resp = UrlServiceProvider.getService().shortenWithIsGd(longUrl, 1).execute().body()
        if (resp?.errorCode != null) {
            throw Exception(resp.errorMessage)
        }
        return resp?.shortUrl ?: throw Exception(resp?.errorMessage)
    }

    private fun shortenViaVgd(longUrl: String): String {
        val resp = UrlServiceProvider.getService().shortenWithVgd(longUrl, 1).execute().body()
        if (resp?.errorCode != null) {
            throw Exception(resp.errorMessage)
        }
        return resp?.shortUrl ?: throw Exception(resp?.errorMessage)
    }

    private fun shortenViaBitly(longUrl: String): String {
        val url = if (!longUrl.startsWith("http")) "http://$longUrl" else longUrl
        // Fails before any network call when no token has been granted, so the request never goes
        // out unauthenticated.
        if (!BitlyUserDetails.tokenGranted) {
            throw Exception("Auth Token not set")
        }
        val token = BitlyUserDetails.authToken

        val jsonObject = JsonObject()
        jsonObject.add("long_url", JsonPrimitive(url))

        // The body is the JSON object {"long_url": url}, and the token goes in a Bearer
        // Authorization header.
        val resp = UrlServiceProvider.getService().shortenWithBitly(jsonObject, "Bearer $token").execute()
        val data = resp.body()
        // Any non-2xx reply fails with only the numeric HTTP status as the message, for example
        // "403".
        if (!resp.isSuccessful) {
            throw Exception(resp.code().toString())
        }
        if (data?.link != null) {
            // Both schemes are removed here. shortenUrl's own stripping then finds nothing to
            // remove for this provider.
            return data.link.replace("https://", "").replace("http://", "")
        } else {
            throw Exception(data.toString())
        }
    }

    private fun shortenViaShorteSt(longUrl: String): String {
        val apiToken = "YOUR_SHORTE_ST_API_TOKEN"
        val resp = UrlServiceProvider.getService().shortenWithShorte(apiToken, longUrl).execute().body()
        // A null body makes status null, which is not "ok", so this also throws. Past this check
        // resp is known to be non-null.
        if (resp?.status != "ok") {
            throw Exception(resp?.status)
        }
        return resp.shortenedUrl ?: throw Exception(resp.status)
    }

    private fun shortenViaTinyUrl(longUrl: String): String {
        val url = if (!longUrl.startsWith("http")) "http://$longUrl" else longUrl
        val resp = UrlServiceProvider.getService().shortenWithTinyUrl(url).execute().body()
        // The body is used as the short URL text itself. Only a null body is treated as failure.
        return resp ?: throw Exception()
    }

    /**
     * A fresh array is built on every read, ordered by id 1 to 5, so callers may change it without
     * affecting other callers.
     */
    val providers: Array<Provider>
        get() = arrayOf(
            ISGD,
            VGD,
            BITLY,
            SHORTE_ST,
            TINYURL
        )

    /**
     * Read from settings on every access, so a change to the default provider applies to the next
     * shortening.
     */
    val selectedProviderId: Int
        get() = SettingsPrefs.defaultProvider

    /**
     * Validation runs in a fixed order. A URL that fails the pattern throws ApiException, and no
     * network throws ShortenerException, both before any service is contacted. An unknown id fails
     * after those checks.
     */
    fun shortenUrl(longUrl: String, id: Int): String {
        if (!UrlUtils.matchesUrlPattern(longUrl)) {
            throw ApiException("Not a Valid URL")
        }
        if (!UrlUtils.isNetworkAvailable()) {
            throw ShortenerException()
        }

        try {
            val shortened = when (id) {
                1 -> shortenViaIsgd(longUrl)
                2 -> shortenViaVgd(longUrl)
                3 -> shortenViaBitly(longUrl)
                4 -> shortenViaShorteSt(longUrl)
                5 -> shortenViaTinyUrl(longUrl)
                else -> throw Exception("Invalid Provider Id")
            }

            val startIndex = when {
                shortened.startsWith("https://") -> 8
                shortened.startsWith("http://") -> 7
                else -> 0
            }

            return shortened.substring(startIndex)
        } catch (e: IOException) {
            throw e
        } catch (e: RuntimeException) {
            throw e
        } catch (e: Exception) {
            throw e
        }
    }

    /**
     * Returns the scheme string for each provider id. Id 3 and any unknown id give "http", and the
     * rest give "https".
     */
    fun getProtocol(providerId: Int): String {
        return when (providerId) {
            1 -> "https"
            2 -> "https"
            3 -> "http"
            4 -> "https"
            5 -> "https"
            else -> "http"
        }
    }

    /**
     * Plain holder for one provider's display data. Nothing in this object reads endUrl.
     */
    class Provider(
        val id: Int,
        val name: String,
        val baseUrl: String,
        val shortUrlBase: String,
        private val endUrl: String
    )
}
