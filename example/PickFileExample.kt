/*
 * Runs one real pick under Robolectric. The host activity is built first, so the module has an
 * activity to start the picker on. The test then reads that started intent back and feeds a result
 * into the same activity, which is what sets off the printed callbacks.
 */
import android.app.Activity
import android.content.Intent
import device.FileDocumentProvider
import host.HostActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uts.sdk.modules.srFileChoose.ChooseFileOptionsJSONObject
import uts.sdk.modules.srFileChoose.chooseFileFromModuleByJs

/**
 * The start: does the host's part. It creates the host activity, asks the module for a file and
 * answers the picker as the device would, with the file named by -Dpick (or a cancel without one).
 */
@RunWith(RobolectricTestRunner::class)
class PickFileExample {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        // The provider must be registered under its authority before a URI built by uriFor can be
        // queried or opened. Without it, the module could not read the answered file.
        Robolectric.setupContentProvider(FileDocumentProvider::class.java, FileDocumentProvider.AUTHORITY)

        chooseFileFromModuleByJs(ChooseFileOptionsJSONObject(
            success = { println("success: fileName=${it.fileName} fileSize=${it.fileSize} filePath=${it.filePath}") },
            fail = { println("fail: errCode=${it.errCode} errMsg=${it.errMsg}") },
            complete = { println("complete") }
        ))

        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        val pick = System.getProperty("pick").orEmpty()
        if (pick.isEmpty()) {
            shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null)
        } else {
            val uri = FileDocumentProvider.uriFor(File(pick).absoluteFile)
            shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(uri))
        }
    }
}
