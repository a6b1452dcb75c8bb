package uts.sdk.modules.srFileChoose

import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.OpenableColumns
import device.FileDocumentProvider
import host.HostActivity
import java.io.File
import java.io.RandomAccessFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A provider that answers a query with the name alone, as some do. */
class NameOnlyProvider : FileDocumentProvider() {
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?,
                       selectionArgs: Array<out String>?, sortOrder: String?): Cursor =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(File(uri.path!!).name)) }
}

/** A provider whose SIZE column holds no value. */
class NullSizeProvider : FileDocumentProvider() {
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?,
                       selectionArgs: Array<out String>?, sortOrder: String?): Cursor =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply { addRow(arrayOf(File(uri.path!!).name, null)) }
}

/** A provider that answers a query with no cursor. */
class NoCursorProvider : FileDocumentProvider() {
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?,
                       selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null
}

@RunWith(RobolectricTestRunner::class)
class IndexTest {
    @get:Rule val folder = TemporaryFolder()
    private lateinit var activity: HostActivity
    /**
     * Records each callback with its argument in the order called; helpers read it, and tests
     * clear it between calls.
     */
    private val events = ArrayList<Pair<String, Any>>()
    private val options = ChooseFileOptions(
        { events.add("success" to it) }, { events.add("fail" to it) }, { events.add("complete" to it) })

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        Robolectric.setupContentProvider(FileDocumentProvider::class.java, FileDocumentProvider.AUTHORITY)
    }

    private fun file(name: String, bytes: ByteArray) =
        folder.newFile(name).apply { writeBytes(bytes) }

    /**
     * setLength extends the file without writing data, so a file just over 20 MB costs almost
     * nothing to make.
     */
    private fun sparse(name: String, length: Long) =
        folder.newFile(name).apply { RandomAccessFile(this, "rw").use { it.setLength(length) } }

    /** Answers the launched picker as the device would. */
    private fun answer(resultCode: Int, file: File? = null) {
        val picker = shadowOf(activity).nextStartedActivityForResult
        // 100 is the request code the module is expected to use; otherResult(100) relies on the
        // same number to pose as the picker's answer.
        assertEquals(100, picker.requestCode)
        val data = file?.let { Intent().setData(FileDocumentProvider.uriFor(it)) }
        // A null file sends no data Intent, as a cancelled picker does; the result goes to
        // HostActivity.onActivityResult and from there to the module's listener.
        shadowOf(activity).receiveResult(picker.intent, resultCode, data)
    }

    /** Hands the host a result for some other request, started as any other part of the app would. */
    private fun otherResult(requestCode: Int) {
        val other = Intent("other")
        // Robolectric's receiveResult looks up the request code of a started intent, so the intent
        // has to be started first.
        activity.startActivityForResult(other, requestCode)
        shadowOf(activity).receiveResult(other, Activity.RESULT_CANCELED, null)
    }

    private fun result(): ChooseFileResult {
        assertEquals(listOf("success", "complete"), events.map { it.first })
        // Identity, not equality: the module must hand complete the very object it gave success.
        assertTrue(events[0].second === events[1].second)
        return events[0].second as ChooseFileResult
    }

    private fun assertFail(errCode: Int, errMsg: String) {
        assertEquals(listOf("fail", "complete"), events.map { it.first })
        val error = events[0].second as ChooseFileFail
        assertTrue(events[1].second === error)
        assertEquals(errCode, error.errCode)
        assertEquals("uts-api", error.errSubject)
        assertEquals(errMsg, error.errMsg)
    }

    @Test
    fun picksAndCopiesAFile() {
        val picked = file("notes.txt", "some bytes".toByteArray())
        chooseFileFromModule(options)
        val picker = shadowOf(activity).peekNextStartedActivityForResult().intent
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        assertEquals("*/*", picker.type)
        assertTrue(picker.hasCategory(Intent.CATEGORY_OPENABLE))
        answer(Activity.RESULT_OK, picked)

        val result = result()
        assertEquals("notes.txt", result.fileName)
        assertEquals(10L, result.fileSize)
        assertTrue(result.filePath.startsWith("file://" + activity.cacheDir.absolutePath))
        assertEquals("some bytes", File(result.filePath.removePrefix("file://")).readText())
    }

    @Test
    fun scriptStyleCallReachesItsCallbacks() {
        val reached = ArrayList<String>()
        chooseFileFromModuleByJs(ChooseFileOptionsJSONObject(
            success = { reached.add("success " + it.fileName) }, complete = { reached.add("complete") }))
        answer(Activity.RESULT_OK, file("a.txt", byteArrayOf(1)))
        assertEquals(listOf("success a.txt", "complete"), reached)
    }

    @Test
    fun failures() {
        chooseFileFromModule(options)
        answer(Activity.RESULT_CANCELED)
        assertFail(9010001, "custom error mseeage1")

        events.clear()
        chooseFileFromModule(options)
        // The URI names a file that was never created, so opening it fails; that gives code
        // 9010002, not the cancel code 9010001.
        answer(Activity.RESULT_OK, File(folder.root, "missing.txt"))
        assertFail(9010002, "custom error mseeage2")
    }

    @Test
    fun aPickerThatCannotBeLaunchedFailsAndLeavesNoListener() {
        // With checkActivities on, Robolectric throws when no activity resolves the picker intent,
        // so launching fails at once.
        shadowOf(activity.application).checkActivities(true)
        chooseFileFromModule(options)
        assertFail(9010002, "custom error mseeage2")

        events.clear()
        shadowOf(activity.application).checkActivities(false)
        // With checking off again, a result under the picker's request code 100 must reach no
        // listener, showing that the failed launch removed it.
        otherResult(100)
        assertEquals(listOf<Pair<String, Any>>(), events)
    }

    @Test
    fun aResultForAnotherRequestIsIgnoredAndTheListenerStays() {
        chooseFileFromModule(options)
        val picker = shadowOf(activity).nextStartedActivityForResult
        // A result under request code 7 must be ignored without removing the module's listener,
        // which then still takes the real answer below.
        otherResult(7)
        assertEquals(listOf<Pair<String, Any>>(), events)

        val data = Intent().setData(FileDocumentProvider.uriFor(file("b.txt", byteArrayOf(1, 2))))
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, data)
        assertEquals(2L, result().fileSize)
    }

    /** Over 20 MB nothing is copied: the size comes from the SIZE column, or without its value from the stream. */
    @Test
    fun aFileOver20MbKeepsItsContentUriAndSize() {
        // 20 × 1024 × 1024 + 1 = 20,971,521 bytes, one byte over the 20 MiB limit.
        val big = sparse("big.bin", 20L * 1024 * 1024 + 1)
        for (provider in listOf(FileDocumentProvider::class.java, NameOnlyProvider::class.java,
                NullSizeProvider::class.java, NoCursorProvider::class.java)) {
            // Each pass registers another provider under the same authority, so the module's query
            // meets a full row, a name only, a null size and no cursor in turn.
            Robolectric.setupContentProvider(provider, FileDocumentProvider.AUTHORITY)
            events.clear()
            chooseFileFromModule(options)
            answer(Activity.RESULT_OK, big)
            val result = result()
            assertEquals(FileDocumentProvider.uriFor(big).toString(), result.filePath)
            assertEquals(big.length(), result.fileSize)
            // NoCursorProvider gives no row at all, yet the name is still expected.
            assertEquals("big.bin", result.fileName)
        }
    }
}
