package uts.sdk.modules.srFileChoose

import android.app.Activity
import android.content.Intent
import android.database.MatrixCursor
import android.provider.OpenableColumns
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts._uA
import io.dcloud.uts.compareTo
import io.dcloud.uts.console
import io.dcloud.uts.plus
import io.dcloud.uts.toString
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.UUID

val UniErrorSubject = "uts-api"

/**
 * Message strings keyed by the two error codes passed to ChooseFileFailImpl below.
 */
val ChooseFileErrors = Map<Number, String>(_uA(
    _uA(9010001, "custom error mseeage1"),
    _uA(9010002, "custom error mseeage2")
))

val callbackMap = Map<Number, ChooseFileOptions>()

val chooseFileFromModule: (options: ChooseFileOptions) -> Unit = { options ->
    var currentActivity = UTSAndroid.getUniActivity() as Activity
    //创建一个用于选择文件的 Intent
    var intent = Intent(Intent.ACTION_GET_CONTENT)
    intent.setType("*/*") //设置选择类型为所有文件
    intent.addCategory(Intent.CATEGORY_OPENABLE) //只显示可以被打开的文件类型

    var listener: ((Int, Int, Intent?) -> Unit)? = null
    listener = fun(requestCode: Int, resultCode: Int, resultIntent: Intent?) {
        // Results for other request codes are ignored, and the listener stays registered until the
        // result for code 100 arrives.
        if (requestCode != 100) {
            return
        }

        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK && resultIntent?.getData() != null) {
                if (resultIntent != null) {
                    var selectedFileUri = resultIntent.getData()
                    if (selectedFileUri != null) {
                        var fileSize: Number = 0

                        // 1. 准备 filePath (假设为成功)
                        var fileUriString = selectedFileUri.toString()
                        console.log("Selected File URI:$fileUriString")

                        try {
                            var fileName = ""

                            // 尝试从 Content Provider 获取文件大小和文件名
                            val activity = UTSAndroid.getUniActivity()!!
                            val contentResolver = activity.getContentResolver()!!
                            // Only the display name and size columns are requested; a provider may
                            // leave SIZE null, which the branch below handles.
                            var cursor = contentResolver.query(selectedFileUri, arrayOf(
                                OpenableColumns.DISPLAY_NAME,
                                OpenableColumns.SIZE
                            ), null, null, null ) ?: MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply {
                                // No provider answered (a file:// URI, say): the name comes from the
                                // URI and the size is counted from the stream below.
                                addRow(arrayOf(selectedFileUri.getLastPathSegment()))
                            }

                            if (cursor.moveToFirst()) {
                                val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                                // With the fallback MatrixCursor there is no SIZE column, so
                                // sizeIndex is -1 and the size is always counted from the stream.
                                val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)

                                fileName = cursor.getString(nameIndex)

                                //获取文件大小 (单位: 字节)
                                if (sizeIndex != -1 && !cursor.isNull(sizeIndex)) {
                                    // 如果 SIZE 列存在
                                    fileSize = cursor.getLong(sizeIndex)
                                } else {
                                    // 备用方案：通过 openInputStream 读取文件大小
                                    var inputStream: InputStream? = null
                                    try {
                                        inputStream =
                                            contentResolver.openInputStream(selectedFileUri)!!
                                        // Example: a 2500-byte stream read with the 1024-byte
                                        // buffer gives 1024, 1024 and 452, so totalBytes ends at
                                        // 2500.
                                        var totalBytes: Number = 0
                                        val buffer = ByteArray(1024)
                                        var bytesRead = 0
                                        // There is no SIZE value, so the whole stream is read and
                                        // the bytes counted.
                                        while ((inputStream.read(buffer).also { bytesRead = it }) != -1) {
                                            totalBytes += bytesRead
                                        }
                                        fileSize = totalBytes
                                    } catch (e: Throwable) {
                                        console.error(
                                            "Failed to calculate file size via InputStream:",
                                            e
                                        )
                                    } finally {
                                        if (inputStream != null) {
                                            inputStream.close()
                                        }
                                    }
                                }
                                // toString(10) prints the size in decimal.
                                console.log("File Size:${fileSize.toString(10)} bytes")
                                console.log("File Name:$fileName")
                            }
                            // The cursor is closed before the copy, which opens its own stream on
                            // the same URI.
                            cursor.close()

                            // 超过 20MB 的文件不复制，直接返回原始 URI
                            if (fileSize <= 20 * 1024 * 1024) {
                                // The 20 MB limit is 20 * 1024 * 1024 = 20971520 bytes. A random
                                // UUID directory keeps two picks with the same display name from
                                // overwriting each other.
                                var cacheDir = activity.getCacheDir()
                                var dir = File(cacheDir, UUID.randomUUID().toString())
                                dir.mkdirs()

                                // File(fileName).getName() keeps only the last path segment of the
                                // name, so "a/b.txt" becomes "b.txt" and the copy stays inside
                                // dir.
                                var destFile = File(dir, File(fileName).getName())

                                val inputStream = contentResolver.openInputStream(selectedFileUri)!!
                                try {
                                    val outputStream = FileOutputStream(destFile)
                                    try {
                                        val buffer = ByteArray(8192)
                                        // The loop ends at end of stream or once more than 20 MB
                                        // has been written. Example: a 1500-byte file gives one
                                        // read of 1500 bytes, then -1, so totalWritten is 1500.
                                        var totalWritten: Number = 0
                                        // 复制超过 20MB 后停止
                                        do {
                                            val bytesRead = inputStream.read(buffer)
                                            if (bytesRead == -1) {
                                                break
                                            }
                                            outputStream.write(buffer, 0, bytesRead)
                                            totalWritten += bytesRead
                                        } while (totalWritten <= 20 * 1024 * 1024)
                                    } finally {
                                        // Each stream is closed in its own finally block, so a
                                        // failed write or read still releases both handles before
                                        // the error reaches the outer catch.
                                        outputStream.close()
                                    }
                                } finally {
                                    // 确保流关闭
                                    inputStream.close()
                                }

                                fileUriString = "file://${destFile.getAbsolutePath()}"
                                // The size is reread from the copy on disk, so the result matches
                                // what was actually written rather than the provider's figure.
                                fileSize = destFile.length()
                            }

                            // For files over 20 MB, the original content URI and the
                            // provider-reported or counted size are returned without copying.
                            val result = ChooseFileResult(fileSize, fileUriString, fileName)
                            // success and complete receive the same result object, in that order.
                            options.success?.invoke(result)
                            options.complete?.invoke(result)
                        } catch (e: Throwable) {
                            console.error("File Read Error:" + e)
                            // 9010002 covers query, read and copy failures. 9010001 covers cancel,
                            // a non-OK result or one without a file URI.
                            val error = ChooseFileFailImpl(9010002)
                            options.fail?.invoke(error)
                            options.complete?.invoke(error)
                        }
                    }
                }
            } else {
                console.log("User canceled or failed")
                val error = ChooseFileFailImpl(9010001)
                options.fail?.invoke(error)
                options.complete?.invoke(error)
            }
        }
        // Removing the listener after a handled result means each call to chooseFileFromModule
        // answers exactly one pick.
        UTSAndroid.offAppActivityResult(listener!!)
    }

    UTSAndroid.onAppActivityResult(listener!!)

    try {
        // The request code 100 must match the check at the top of the listener, or the result is
        // never handled.
        currentActivity.startActivityForResult(intent, 100)
    } catch (e: Throwable) {
        // No result will arrive if the picker cannot start, so the listener is removed here and
        // the failure is reported at once.
        UTSAndroid.offAppActivityResult(listener!!)
        val error = ChooseFileFailImpl(9010002)

        options.fail?.invoke(error)

        options.complete?.invoke(error)
    }
}


/**
 * 通过传统js函数调用
 */
fun chooseFileFromModuleByJs(options: ChooseFileOptionsJSONObject) {
    // Each JS callback is wrapped in a lambda that forwards its argument, so the JS side receives
    // the same result and error objects as a direct caller.
    chooseFileFromModule(ChooseFileOptions(
        { res: ChooseFileResult ->
            options.success?.invoke(res)
        },
        { error: ChooseFileFail ->
            options.fail?.invoke(error)
        },
        { result: Any ->
            options.complete?.invoke(result)
        }
    ))
}
