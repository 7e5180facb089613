/*
 * Runs the Bitly login from MainActivity. Spinner position 2 with no token opens
 * BitlyAuthenticationActivity for a result, and the test fetches the authorize page itself to get
 * the redirect, then hands it to the WebView's client. The finished activity's result goes back to
 * MainActivity, which stores the credentials and shortens the URL waiting in the field.
 */
package com.talredor.urlshortner.shorten

import android.app.Activity
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import com.talredor.urlshortner.BitlyUserDetails
import com.talredor.urlshortner.R
import com.talredor.urlshortner.activities.BitlyAuthenticationActivity
import com.talredor.urlshortner.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class BitlyLoginTest {
    @Before
    fun setUp() = freshApp()

    // Job 5: no token -> OAuth activity; its redirect code becomes a token that stores the login and shortens the pending URL.
    @Test
    fun bitlyLoginStoresCredentialsAndShortensPendingUrl() {
        val main = home()
        main.fill(2, "https://example.com/bitly").performClick()
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(BitlyAuthenticationActivity::class.java.name, started.intent.component!!.className)

        val auth = Robolectric.buildActivity(BitlyAuthenticationActivity::class.java, started.intent).setup().get()
        val webView = auth.findViewById<WebView>(R.id.webView)
        // Redirects are not followed, so the Location header of the authorize response is the
        // redirect URI that carries the code.
        val authorize = URL(shadowOf(webView).lastLoadedUrl).openConnection() as HttpURLConnection
        authorize.instanceFollowRedirects = false
        val redirect = Uri.parse(authorize.getHeaderField("Location"))
        // Only a request object is needed to call shouldOverrideUrlLoading; its members describe a
        // main-frame GET redirect made without a user gesture.
        val request = object : WebResourceRequest {
            override fun getUrl() = redirect
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // true means the client takes over the redirect instead of the WebView loading it; the
        // token exchange it starts then finishes the activity.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, request))
        waitUntil("token exchange") { auth.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(auth).resultCode)
        val result = shadowOf(auth).resultIntent
        assertNotNull(result.getStringExtra("API_KEY"))

        // Delivers the login result as if the activity had returned, which makes MainActivity
        // shorten the pending URL; an emptied field marks that done.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result)
        waitUntil("bitly url") { main.field().text.isEmpty() }
        val user = BitlyUserDetails.INSTANCE
        assertEquals(listOf(true, result.getStringExtra("AUTH_TOKEN"), result.getStringExtra("USERNAME")),
            listOf(user.tokenGranted, user.authToken, user.username))
        waitUntil("username") { main.findViewById<TextView>(R.id.tvBitlyUsername).text.toString() == user.username }
        val row = storedUrl(1)!!
        // Spinner position 2 is stored as provider 3.
        assertEquals(3, row.provider)
        assertEquals("https://example.com/bitly", resolve(row.shortUrl))
        // Neither the token exchange nor the shortening writes the token to the device log.
        assertTrue(ShadowLog.getLogs().none { user.authToken in it.msg })
    }
}
