/*
 * Tests the QR flow end to end. The dialog draws a QR code for a short URL, and tapping it opens
 * the full-screen activity. The share button writes a PNG to the cache and sends it through a
 * content URI. Saving first asks for storage permission, then writes a PNG to external storage.
 * Every image is checked by decoding it back with ZXing, not by comparing pixels.
 */
package com.talredor.urlshortner

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.talredor.urlshortner.activities.MainActivity
import com.talredor.urlshortner.activities.QrCodeActivity
import com.talredor.urlshortner.dialog.QrCodeDialog
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class QrCodeTest {
    @Before
    fun setUp() = resetAppState()

    /**
     * Copies the bitmap's ARGB pixels row by row and wraps them as a luminance source. They are
     * binarized for QRCodeReader, whose decode throws when no QR code is found, failing the test.
     */
    private fun qrText(bitmap: Bitmap): String {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
    }

    // Job 11: QR of the short URL in dialog and full screen; shared as PNG; file saved once storage is granted (SDK 35's media store refuses the gallery row).
    @Test
    fun qrCodeShownSharedAndSaved() {
        // Storage is reported as mounted before anything runs, so the save path sees writable
        // external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        QrCodeDialog(main).showQrCode("is.gd/abc")
        val dialog = ShadowDialog.getLatestDialog()
        val image = dialog.findViewById<ImageView>(R.id.ivQrCode)
        // The drawable is not set right away, so the test waits until a bitmap drawable appears
        // before decoding it.
        waitUntil("QR drawn") { image.drawable is BitmapDrawable }
        assertEquals("is.gd/abc", qrText((image.drawable as BitmapDrawable).bitmap))

        image.performClick()
        // The intent started by the tap is used to build QrCodeActivity, so that screen shows the
        // short URL the dialog passed in.
        val screen = Robolectric.buildActivity(QrCodeActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals("is.gd/abc", screen.findViewById<TextView>(R.id.tv_qr_short_url).text.toString())
        assertEquals("is.gd/abc", qrText((screen.findViewById<ImageView>(R.id.iv_qr_code_full).drawable as BitmapDrawable).bitmap))

        dialog.findViewById<View>(R.id.ibShare).performClick()
        val share = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("image/png", share.type)
        // The test expects the shared URI to name the same file that is read back from the cache's
        // images folder below.
        assertEquals("content://com.talredor.urlshortner/shared_images/shared_img.png", share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())
        assertEquals("is.gd/abc", qrText(BitmapFactory.decodeFile(File(main.cacheDir, "images/shared_img.png").path)))

        val save = dialog.findViewById<View>(R.id.ibSaveGallery)
        save.performClick()
        // The first save only asks for storage permission, with request code 2; once the shadow
        // grants it, a second click performs the write.
        val asked = shadowOf(main).lastRequestedPermission
        assertEquals(2, asked.requestCode)
        assertArrayEquals(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), asked.requestedPermissions)
        shadowOf(main.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        save.performClick()
        // The file name is the short URL without its dot and slash, so is.gd/abc is saved as
        // isgdabc.png in the Saved Url QR folder.
        assertEquals("is.gd/abc", qrText(BitmapFactory.decodeFile(File(Environment.getExternalStorageDirectory(), "Saved Url QR/isgdabc.png").path)))
    }
}
