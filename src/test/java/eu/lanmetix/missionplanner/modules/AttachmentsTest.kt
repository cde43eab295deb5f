package eu.lanmetix.missionplanner.modules

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import eu.lanmetix.missionplanner.host.AppTestRunner
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Attachments: camera, file ids, documents and image tools, as JS calls them. */
@RunWith(AppTestRunner::class)
class AttachmentsTest {
    private val js = AppHost().apply {
        shadowOf(app.packageManager).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_ANY, true)
    }

    private fun photoPath(event: String) = Regex(""""path":"([^"]+)"""").find(event)?.groupValues?.get(1)

    @Test
    fun cameraPictureIsAnAttachment() {
        js.call("""AttachmentModule.openCamera("field-1")""")
        val request = shadowOf(js.activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.action)
        @Suppress("DEPRECATION")
        val output = request.intent.getParcelableExtra<android.net.Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("content", output.scheme)
        assertEquals("eu.lanmetix.missionplanner.provider", output.authority)
        assertTrue(output.path, output.path!!.contains("/raw/"))

        shadowOf(js.activity).receiveResult(request.intent, Activity.RESULT_OK, null)
        js.host.settle(500)
        assertTrue(js.output().toString(), js.output().any { it.startsWith("event eventCameraSuccess") })
    }

    @Test
    fun cancelledPictureIsDropped() {
        js.call("""AttachmentModule.openCamera("field-2")""")
        val request = shadowOf(js.activity).nextStartedActivityForResult
        val files = File(js.app.getExternalFilesDir(null), "attachments/raw").listFiles()!!.toList()
        shadowOf(js.activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        js.host.settle(500)
        assertTrue(js.output().toString(), js.output().any { it.startsWith("event eventCameraFail") })
        files.forEach { assertFalse(it.exists()) }
    }

    @Test
    fun fileIdsForACustomer() {
        assertTrue(js.call("""AttachmentModule.generateFileID("ACME Trucks")""").single().contains("acme__trucks-"))
        assertEquals(listOf("reject AttachmentModule.generateFileID: GENERATE_FILE_ID_ERROR Generated ID is null when using client []"),
            js.call("""AttachmentModule.generateFileID("")"""))
    }

    @Test
    fun documentsAreViewedThroughTheProvider() {
        val document = File(js.app.getExternalFilesDir(null), "report.pdf").apply { writeText("pdf") }
        js.call("""AttachmentModule.viewDocument("${document.path}")""")
        val view = shadowOf(js.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("content://eu.lanmetix.missionplanner.provider/external_files/report.pdf", view.data.toString())

        shadowOf(js.app).checkActivities(true)
        assertEquals(listOf("callback AttachmentModule.viewDocument: []"), js.call("""AttachmentModule.viewDocument("${document.path}")"""))
    }

    @Test
    fun imagesAreCompressed() {
        val source = File(js.app.cacheDir, "photo.jpg")
        source.outputStream().use { Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, it) }
        val destination = File(js.app.cacheDir, "small.jpg")
        val result = js.call("""AttachmentModule.compressImage("${source.path}", "${destination.path}", 200000, 50, 0.5, true)""").single()
        assertTrue(result, result.contains("true"))
        assertTrue(destination.length() in 1..200000)
        assertFalse(source.exists())
        assertEquals(listOf("resolve AttachmentModule.needsToBeRotated: false"), js.call("""AttachmentModule.needsToBeRotated("${destination.path}")"""))
    }
}
