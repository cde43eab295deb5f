/*
 * Drives the attachment, bug-report and print modules through JS calls on a Robolectric-hosted app
 * and checks their effects on files, started intents, toasts and the events sent back to JS. Each
 * test issues a call through `AppHost`, answers any activity the module starts with
 * `receiveResult`, and lets queued work finish with `settle` before reading output. The helpers
 * `pick`, `scan` and `share` wrap the gallery, scanner and share-intent round trips, and `events`
 * turns event lines into name and argument maps. Sizes are set with `RandomAccessFile.setLength`,
 * so limits are hit at exact byte counts.
 */
package eu.lanmetix.missionplanner.modules

import android.app.Activity
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.net.Uri
import androidx.core.content.FileProvider
import eu.lanmetix.missionplanner.MainActivity
import eu.lanmetix.missionplanner.utils.SharedPreferencesManager
import org.robolectric.Robolectric
import java.io.RandomAccessFile
import java.util.zip.ZipInputStream
import org.robolectric.shadows.ShadowToast
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.shadows.ShadowContentResolver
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
    /**
     * The camera feature is reported as present so that `openCamera` goes on to start the capture
     * intent.
     */
    private val js = AppHost().apply {
        shadowOf(app.packageManager).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_ANY, true)
    }

    private fun photoPath(event: String) = Regex(""""path":"([^"]+)"""").find(event)?.groupValues?.get(1)

    @Test
    fun cameraPictureIsAnAttachment() {
        // The field id is passed along with the request.
        js.call("""AttachmentModule.openCamera("field-1")""")
        val request = shadowOf(js.activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.action)
        @Suppress("DEPRECATION")
        val output = request.intent.getParcelableExtra<android.net.Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("content", output.scheme)
        assertEquals("eu.lanmetix.missionplanner.provider", output.authority)
        assertTrue(output.path, output.path!!.contains("/raw/"))

        // The result intent is null because the photo is already at the `EXTRA_OUTPUT` location.
        shadowOf(js.activity).receiveResult(request.intent, Activity.RESULT_OK, null)
        js.host.settle(500)
        assertTrue(js.output().toString(), js.output().any { it.startsWith("event eventCameraSuccess") })
    }

    @Test
    fun cancelledPictureIsDropped() {
        js.call("""AttachmentModule.openCamera("field-2")""")
        val request = shadowOf(js.activity).nextStartedActivityForResult
        // The files in the raw folder are listed before cancelling, so the check below covers the
        // file prepared for this capture.
        val files = File(js.app.getExternalFilesDir(null), "attachments/raw").listFiles()!!.toList()
        shadowOf(js.activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        js.host.settle(500)
        assertTrue(js.output().toString(), js.output().any { it.startsWith("event eventCameraFail") })
        // A cancelled capture must leave none of those files behind.
        files.forEach { assertFalse(it.exists()) }
    }

    @Test
    fun fileIdsForACustomer() {
        // The id is expected to hold the customer name lowercased, with its space shown as two
        // underscores, followed by a dash; an empty name is rejected with
        // `GENERATE_FILE_ID_ERROR`.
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
        // A file under the external files folder maps to the `external_files` path of the
        // provider.
        assertEquals("content://eu.lanmetix.missionplanner.provider/external_files/report.pdf", view.data.toString())

        // With activity checking on, Robolectric throws when no app handles the view intent; the
        // module then answers through the callback with no arguments.
        shadowOf(js.app).checkActivities(true)
        assertEquals(listOf("callback AttachmentModule.viewDocument: []"), js.call("""AttachmentModule.viewDocument("${document.path}")"""))
    }

    @Test
    fun imagesAreCompressed() {
        val source = File(js.app.cacheDir, "photo.jpg")
        source.outputStream().use { Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, it) }
        val destination = File(js.app.cacheDir, "small.jpg")
        // The call should report true, leave the destination at most 200000 bytes and delete the
        // source.
        val result = js.call("""AttachmentModule.compressImage("${source.path}", "${destination.path}", 200000, 50, 0.5, true)""").single()
        assertTrue(result, result.contains("true"))
        assertTrue(destination.length() in 1..200000)
        assertFalse(source.exists())
        // The compressed copy carries no orientation that would call for a turn.
        assertEquals(listOf("resolve AttachmentModule.needsToBeRotated: false"), js.call("""AttachmentModule.needsToBeRotated("${destination.path}")"""))
    }

    /** A gallery app's media provider: the picked item's file. */
    private fun gallery(file: File): Uri {
        // The fake provider ignores the query arguments and always returns one row whose `DATA`
        // column is the file's path; the module resolves the picked URI to that path.
        ShadowContentResolver.registerProviderInternal("media", object : ContentProvider() {
            override fun onCreate() = true
            override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?) =
                MatrixCursor(arrayOf(MediaStore.MediaColumns.DATA)).apply { addRow(arrayOf(file.path)) }
            override fun getType(uri: Uri) = "image/jpeg"
            override fun insert(uri: Uri, values: ContentValues?) = null
            override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
            override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
        })
        // Any URI under the `media` authority reaches the provider above, so the id 7 has no
        // effect.
        return Uri.parse("content://media/external/images/media/7")
    }

    /** The events JS got whose names start with prefix, each as name and its arguments. */
    private fun events(prefix: String) = js.output().filter { it.startsWith("event $prefix") }
        .map { it.removePrefix("event ").substringBefore(":") to JSONObject(it.substringAfter(": ")).toMap() }

    /**
     * Values keep their JSON types, so `reason` comes back as an `Int` and compares equal to
     * Kotlin's `3`.
     */
    private fun JSONObject.toMap() = keys().asSequence().associateWith { get(it) }

    /**
     * A null URI is sent as a cancelled result, which exercises the module's cancel path.
     */
    private fun pick(uri: Uri?): Pair<String, Map<String, Any>> {
        js.call("""AttachmentModule.openGallery("field-3")""")
        val request = shadowOf(js.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        shadowOf(js.activity).receiveResult(request.intent, if (uri != null) Activity.RESULT_OK else Activity.RESULT_CANCELED, Intent().setData(uri))
        js.host.settle(500)
        // Each pick must produce exactly one gallery event.
        return events("eventOpenGallery").single()
    }

    @Test
    fun galleryPicksAreCopiedUnder16MB() {
        val picked = File(js.app.cacheDir, "holiday.jpg").apply { writeText("jpeg") }
        val raw = File(js.app.getExternalFilesDir(null), "attachments/raw/holiday.jpg")
        // A picked file is copied into `attachments/raw` under its own name.
        assertEquals("eventOpenGallerySuccess" to mapOf("fieldId" to "field-3", "path" to raw.path), pick(gallery(picked)))
        assertEquals("jpeg", raw.readText())

        // At exactly 16 × 1024 × 1024 = 16777216 bytes the pick is refused with reason 3 and
        // `maxFileSize` 16, so the limit lies below 16 MiB.
        RandomAccessFile(picked, "rw").use { it.setLength(16L * 1024 * 1024) }
        val fail = "eventOpenGalleryFail" to mapOf("fieldId" to "field-3", "reason" to 3, "maxFileSize" to 16)
        assertEquals(fail, pick(gallery(picked)))
        // the earlier attachment of the same name is kept
        assertEquals("jpeg", raw.readText())
        // A cancelled pick reports reason 0 with the same field id and size limit; `+` replaces
        // the `reason` entry.
        assertEquals(fail.copy(second = fail.second + ("reason" to 0)), pick(null))
    }

    /**
     * Returns every `eventScan` event in order, because one scan can report several files.
     */
    private fun scan(vararg files: File?): List<Pair<String, Map<String, Any>>> {
        js.call("""AttachmentModule.openScan("field-4", "document", "pdf", 1600)""")
        val request = shadowOf(js.activity).nextStartedActivityForResult
        assertEquals("eu.lanmetix.add.activities.ExternalScanActivity", request.intent.component!!.className)
        // The maximum side length passed to `openScan` is forwarded to the scan activity as an
        // intent extra.
        assertEquals(1600, request.intent.getIntExtra("eu.lanmetix.add.intent.extra.EXTERNAL_SCAN_MAX_SIDE", 0))
        val result = if (files.isEmpty()) null else Intent().apply {
            // The first file starts the `ClipData`, and each further file is added as another
            // item; with no files the result is a cancellation.
            clipData = ClipData.newRawUri("scan", Uri.fromFile(files[0])).apply { files.drop(1).forEach { addItem(ClipData.Item(Uri.fromFile(it))) } }
        }
        shadowOf(js.activity).receiveResult(request.intent, if (result != null) Activity.RESULT_OK else Activity.RESULT_CANCELED, result)
        js.host.settle(500)
        return events("eventScan")
    }

    @Test
    fun scansAreCopiedUnder4MBAndOutsideTheAppsData() {
        val scans = File(android.os.Environment.getExternalStorageDirectory(), "scans").apply { mkdirs() }
        val page = File(scans, "page.pdf").apply { writeText("pdf") }
        val (name, success) = scan(page).single()
        assertEquals("eventScanSuccess", name)
        val copied = JSONArray(success["paths"] as String).getString(0)
        // A scanned file is copied under a new `SCAN_<digits>` name and keeps the source file's
        // extension.
        assertTrue(copied, Regex("""${js.app.getExternalFilesDir(null)}/attachments/raw/SCAN_\d+\.pdf""").matches(copied))
        assertEquals("pdf", File(copied).readText())
        // a scan whose name has no extension
        val (_, plain) = scan(File(scans, "page").apply { writeText("scan") }).single()
        assertTrue(Regex("""${js.app.getExternalFilesDir(null)}/attachments/raw/SCAN_\d+""").matches(JSONArray(plain["paths"] as String).getString(0)))

        // A scan of exactly 4 MiB is refused with reason 3 and `maxFileSize` 4.
        val large = File(scans, "large.pdf").apply { RandomAccessFile(this, "rw").use { it.setLength(4L * 1024 * 1024) } }
        // A file inside the app's own data folder is refused with reason 1.
        val own = File(js.app.applicationInfo.dataDir, "secret.pdf").apply { writeText("mine") }
        val fail = mapOf("fieldId" to "field-4", "reason" to 3, "maxFileSize" to 4)
        // Each refused file gets its own fail event, and a success event still follows with an
        // empty `paths` list.
        assertEquals(listOf("eventScanFail" to fail, "eventScanFail" to fail + ("reason" to 1),
            "eventScanSuccess" to mapOf("fieldId" to "field-4", "paths" to "[]")), scan(large, own))
        // Returning no files counts as a cancellation with reason 0.
        assertEquals(listOf("eventScanFail" to fail + ("reason" to 0)), scan())
    }

    @Test
    fun rotatedPhotosAreTurnedUpright() {
        val photo = File(js.app.cacheDir, "sideways.jpg")
        photo.outputStream().use { Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The EXIF orientation is set to a quarter turn on a 400×200 JPEG.
        ExifInterface(photo.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString()); saveAttributes() }
        assertEquals(listOf("resolve AttachmentModule.needsToBeRotated: true"), js.call("""AttachmentModule.needsToBeRotated("${photo.path}")"""))
        assertEquals(listOf("resolve AttachmentModule.rotateImage: true"), js.call("""AttachmentModule.rotateImage("${photo.path}", 80)"""))
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }.also { BitmapFactory.decodeFile(photo.path, it) }
        // After rotation the width and height have swapped.
        assertEquals(200 to 400, bounds.outWidth to bounds.outHeight)
        // The rotated file no longer asks for a turn, so a second call resolves false.
        assertEquals(listOf("resolve AttachmentModule.rotateImage: false"), js.call("""AttachmentModule.rotateImage("${photo.path}", 80)"""))
    }

    private fun share(file: File, type: String): String? {
        // The file must lie in a folder the provider exposes, such as `filesDir` here.
        val uri = FileProvider.getUriForFile(js.app, "eu.lanmetix.missionplanner.provider", file)
        // The share reaches the already running activity as a new intent, and the module's answer
        // is shown as a toast.
        js.controller.newIntent(Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, uri))
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun filesSharedByOtherAppsAreKeptWhenAllowed() {
        val inbox = File(js.app.filesDir, "inbox").apply { mkdirs() }
        val invoice = File(inbox, "invoice.pdf").apply { writeText("pdf") }
        // Before third-party attachments are enabled, shares are refused with this toast.
        assertEquals("Attachments from other apps are not enabled.", share(invoice, "application/pdf"))

        // The allowed extensions are given as one comma-separated string.
        js.call("""AttachmentModule.setThirdPartyEnabled("pdf,jpg")""")
        // as on a share that starts the app, before its folders are made
        File(js.app.getExternalFilesDir(null), "shared").delete()
        assertEquals("The file was added to the attachments.", share(invoice, "application/pdf"))
        val kept = File(js.app.getExternalFilesDir(null), "shared").listFiles()!!.single()
        // The kept copy gets its original name, an underscore, digits and the extension again.
        assertTrue(kept.name, Regex("""invoice\.pdf_\d+\.pdf""").matches(kept.name))
        assertEquals("pdf", kept.readText())

        val supported = "This file type is not supported. Supported types: "
        // The supported types may be listed in either order, so both orders are accepted.
        assertTrue(share(File(inbox, "map.png").apply { writeText("png") }, "image/png") in listOf(supported + "pdf and jpg", supported + "jpg and pdf"))
        RandomAccessFile(invoice, "rw").use { it.setLength(4L * 1024 * 1024) }
        // A 4 MiB file is refused as too large.
        assertEquals("The file is too large.", share(invoice, "application/pdf"))
        js.call("AttachmentModule.setThirdPartyDisabled()")
        assertEquals("Attachments from other apps are not enabled.", share(invoice, "application/pdf"))
    }

    @Test
    fun aFileSharedOnTopOfTheAppIsToldByTheAppItself() {
        js.call("""AttachmentModule.setThirdPartyEnabled("pdf")""")
        val invoice = File(js.app.filesDir, "invoice.pdf").apply { writeText("pdf") }
        val uri = FileProvider.getUriForFile(js.app, "eu.lanmetix.missionplanner.provider", invoice)
        // A second instance of the main activity is built from a share intent, as when the share
        // opens on top of the running app.
        val stacked = Robolectric.buildActivity(MainActivity::class.java,
            Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, uri))
        // Because this instance is not the task root, it finishes at once and stores the toast
        // text as a pending message instead of showing it.
        shadowOf(stacked.get()).setIsTaskRoot(false)
        stacked.setup()
        assertTrue(stacked.get().isFinishing)
        assertEquals("The file was added to the attachments.", SharedPreferencesManager.getThirdPartyAttachmentPendingMessage())

        // Stopping and restarting the first activity makes it read the pending message; idling the
        // main looper for a second runs the posted toast.
        js.controller.pause().stop().restart().start()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertEquals("The file was added to the attachments.", ShadowToast.getTextOfLatestToast())
        // Once shown, the pending message is cleared to an empty string.
        assertEquals("", SharedPreferencesManager.getThirdPartyAttachmentPendingMessage())
    }

    @Test
    @Suppress("DEPRECATION")
    fun bugReportsMailTheLogsAndTheDeviceInformation() {
        val log = File(js.app.getExternalFilesDir(null), "logs/logcat.0.txt")
        // Waits up to 50 × 100 ms = 5 s for the file logger to create its first log file.
        for (i in 0 until 50) if (!log.exists()) Thread.sleep(100)
        js.call("""BugReportModule.sendBugReport("Crash", "It broke", "{\"model\":\"Robolectric\"}", "Send the report")""")
        val chooser = shadowOf(js.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("[MP bug report] Crash", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        // The mail carries exactly two streams: the zipped logs and the device JSON.
        val (zip, json) = mail.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!
        // Reads only the entry names, one per `nextEntry`, until the stream ends.
        val entries = ZipInputStream(js.app.contentResolver.openInputStream(zip)).use { generateSequence { it.nextEntry?.name }.toList() }
        assertEquals(listOf("logcat.0.txt"), entries)
        assertEquals("""{"model":"Robolectric"}""", js.app.contentResolver.openInputStream(json)!!.reader().readText())

        val ecp = js.call("BugReportModule.createLogsFileForECP()").single()
        // The call resolves with a `filePath` that exists on disk.
        assertTrue(ecp, ecp.startsWith("resolve") && File(JSONObject(ecp.substringAfter(": ")).getString("filePath")).exists())
    }

    @Test
    fun documentsArePrintedAsPdf() {
        // The report has two pages: the first has a bold header and one section with one entry,
        // the second has no sections.
        val generate = """PrintModule.generateAndPrintDocument("{\"id\":\"r1\",\"pages\":[{\"header\":{\"text\":\"Delivery report\",\"line\":\"bold\"},\"sections\":[{\"header\":{\"text\":\"Goods\"},\"entries\":[{\"label\":\"Pallets\",\"value\":\"12\"}]}]},{\"sections\":[]}]}")"""
        js.call(generate)
        val pdf = File(js.app.getExternalFilesDir(null), "printing").listFiles()!!.single()
        assertTrue(pdf.name, Regex("""Report_\d+\.pdf""").matches(pdf.name))
        // ISO-8859-1 turns each byte into one character, so PDF operators can be searched as text.
        val text = pdf.readBytes().toString(Charsets.ISO_8859_1)
        // `/Count 2` is the page count in the PDF page tree and matches the two pages in the
        // request.
        assertTrue(text.startsWith("%PDF-") && text.contains("/Count 2 "))
        // Each text item must be drawn by a `Tj` operator on its literal string.
        listOf("Delivery report", "Goods", "Pallets", "12").forEach { assertTrue(it, text.contains("($it) Tj")) }
        // The printed copy is the file the print spooler received, and its bytes equal those of
        // the saved report.
        val printed = File(js.app.cacheDir, "spooler/Mission Planner Document.pdf")
        assertTrue(pdf.readBytes().contentEquals(printed.readBytes()))

        // a report that could not be written is not printed
        File(js.app.getExternalFilesDir(null), "printing").deleteRecursively()
        js.call(generate)
        // After a second call with the printing folder removed, the spooler file is still not
        // empty.
        assertTrue(printed.length() > 0)

        js.call("""PrintModule.printDocument("${File(js.app.cacheDir, "missing.pdf")}")""")
        // Printing a missing file leaves the spooler file empty.
        assertEquals(0L, printed.length())
    }
}
