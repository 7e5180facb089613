/*
 * Checks several secondary screens under Robolectric: the full-version purchase for both billing
 * answers, the About screen's links and profile dialogs, the exit screen's bold headings and store
 * fallback, and the low-rating feedback mail. Started activities are read from the shadow's
 * recorded starts. checkActivities(true) stands in for a device where an intent has no handler.
 */
package com.talredor.urlshortner

import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import com.talredor.urlshortner.activities.AboutActivity
import com.talredor.urlshortner.activities.ExitActivity
import com.talredor.urlshortner.activities.MainActivity
import com.talredor.urlshortner.activities.RemoveAdsActivity
import com.talredor.urlshortner.dialog.RatingDialogs
import com.talredor.urlshortner.util.SettingsPrefs
import billing.PlayBilling
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    /**
     * Puts billing back to unpaid after every test, so a paid answer set in one test cannot carry
     * into the next.
     */
    @After
    fun unpaid() = PlayBilling.setPaidForTest(false)

    /**
     * Each icon opens a dialog holding the three profile buttons used below.
     */
    private val profileIcons = listOf(R.id.about_google_plus, R.id.about_github, R.id.about_linkedIn)

    // Job 15: billing's unpaid answer changes nothing; a paid one unlocks the full version and ads stop.
    @Test
    fun removeAdsUnlocksOnlyWhenBillingSaysPaid() {
        // Starts from reset state, so the unlock flag is false before the first click.
        resetAppState()
        val screen = Robolectric.buildActivity(RemoveAdsActivity::class.java, Intent("INTENT_REMOVE_ADS")).setup().get()
        val buy = screen.findViewById<Button>(R.id.btn_buy_full_version)
        // With billing unpaid, a click gives only the not-completed toast; the flag stays false
        // and the screen stays open.
        buy.performClick()
        assertEquals(screen.getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast())
        assertFalse(SettingsPrefs.INSTANCE.isFullVersionUnlocked)
        assertFalse(screen.isFinishing)

        PlayBilling.setPaidForTest(true)
        buy.performClick()
        assertTrue(SettingsPrefs.INSTANCE.isFullVersionUnlocked)
        assertTrue(screen.isFinishing)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A fresh home screen is built after the unlock and its posted work is run, so the ad
        // container and the menu reflect the stored flag.
        ShadowLooper.idleMainLooper()
        assertEquals(0, main.findViewById<LinearLayout>(R.id.lladView).childCount)
        assertFalse(main.toolbarMenu().findItem(R.id.tool_supportDev).isVisible)
    }

    // Job 16: version, licences, privacy policy, feedback mail and three profile dialogs of three links each.
    @Test
    fun aboutShowsVersionAndOpensEveryLink() {
        registerMailApp()
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        fun click(id: Int): Intent? { about.findViewById<View>(id).performClick(); return shadowOf(about).nextStartedActivity }
        // The version text is expected to read exactly 1.0.
        assertEquals("1.0", about.findViewById<TextView>(R.id.about_version_text).text.toString())
        // The intent from the open-source row is used to build the licences activity, whose list
        // must show more than five entries.
        val licences = Robolectric.buildActivity(OssLicensesMenuActivity::class.java, click(R.id.rlOpenSource)).setup().get()
        assertTrue((licences.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView).count > 5)
        val policy = click(R.id.rlPrivacyPolicy)!!
        assertEquals(Intent.ACTION_VIEW to "https", policy.action to policy.data!!.scheme)
        assertEquals(Uri.parse("mailto:"), click(R.id.rlFeedback)!!.data)

        // Three icons times three buttons makes nine clicks. Each opens a fresh dialog, and each
        // button must close it and start a VIEW intent; the nine links must all differ.
        val links = profileIcons.flatMap { icon ->
            listOf(R.id.profile1, R.id.profile2, R.id.profile3).map { button ->
                click(icon)
                val dialog = ShadowDialog.getLatestDialog() as AlertDialog
                dialog.findViewById<Button>(button)!!.performClick()
                assertFalse(dialog.isShowing)
                shadowOf(about).nextStartedActivity.also { assertEquals(Intent.ACTION_VIEW, it.action) }.dataString
            }
        }
        assertEquals(9, links.toSet().size)
    }

    // Job 16: a profile link with no browser on the device still closes its dialog.
    @Test
    fun profileLinkWithoutBrowserClosesDialog() {
        // With activity checking on, a start that no app resolves throws
        // ActivityNotFoundException. The dialog must close anyway, and no start is recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        about.findViewById<ImageView>(R.id.about_github).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<Button>(R.id.profile2)!!.performClick()
        assertFalse(dialog.isShowing)
        assertNull(shadowOf(about).nextStartedActivity)
    }

    // Job 17: five bold headings; the download buttons open the store app, or the store web page when no app takes market://.
    @Test
    fun exitScreenShowsBoldHeadingsAndOpensStore() {
        val exit = Robolectric.buildActivity(ExitActivity::class.java).setup().get()
        val text = exit.findViewById<TextView>(R.id.tvFeatures).text as Spanned
        // Keeps only bold StyleSpans and the trimmed text under each; every heading must begin
        // with its number, 1 to 5 in order, and no bold run may span two lines.
        val bold = text.getSpans(0, text.length, StyleSpan::class.java).filter { it.style == Typeface.BOLD }
            .map { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString().trim() }
        assertEquals((1..5).toList(), bold.map { it.substringBefore('.').toInt() })
        assertTrue(bold.none { it.contains('\n') })

        exit.findViewById<Button>(R.id.btnDownloadTop).performClick()
        assertEquals("market://details?id=com.talredor.iquitos.mainapp", shadowOf(exit).nextStartedActivity.dataString)
        val web = "http://play.google.com/store/apps/details?id=com.talredor.iquitos.mainapp"
        registerHandler(Intent(Intent.ACTION_VIEW, Uri.parse(web)), "browser.app")
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        exit.findViewById<Button>(R.id.btnDownloadBottom).performClick()
        assertEquals(web, shadowOf(exit).nextStartedActivity.dataString)
    }

    // Job 22: a rating below 4 opens the feedback form, whose submit mails the feedback with the rating.
    @Test
    fun lowRatingMailsFeedbackWithRating() {
        registerMailApp()
        val screen = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        val dialog = RatingDialogs.companion.createRatingDialog(screen, 1)
        dialog.show()
        // A rating of 2 is below the threshold of 4, so the feedback field must be showing.
        dialog.ratingBarView.rating = 2f
        val feedback = dialog.findViewById<EditText>(com.codemybrainsout.ratingdialog.R.id.dialog_rating_feedback)!!
        assertTrue(feedback.isShown)
        feedback.setText("Crashes on start")
        dialog.formSumbitTextView.performClick()
        val mail = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // The mail body is the typed text, a blank line, then the rating as a float, so 2 appears
        // as 2.0.
        assertEquals("Crashes on start\n\nRating: 2.0", mail.getStringExtra(Intent.EXTRA_TEXT))
        assertFalse(dialog.isShowing)
    }
}
