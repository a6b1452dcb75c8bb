/*
 * Declares the values passed between the file-choosing call and its caller: a result for success
 * and complete, a failure whose message is looked up by its code, and two holders of the same
 * three optional callbacks.
 */
package uts.sdk.modules.srFileChoose

/** What chooseFileFromModule hands to success and complete. */
class ChooseFileResult(var fileSize: Number, var filePath: String, var fileName: String)

/** What fail gets. */
interface ChooseFileFail {
    val errCode: Number
    val errSubject: String
    val errMsg: String
}

class ChooseFileFailImpl(override val errCode: Number) : ChooseFileFail {
    override val errSubject = UniErrorSubject
    /**
     * A code missing from ChooseFileErrors gives an empty message rather than null.
     */
    override val errMsg = ChooseFileErrors[errCode] ?: ""
}

class ChooseFileOptions(
    var success: ((res: ChooseFileResult) -> Unit)? = null,
    var fail: ((res: ChooseFileFail) -> Unit)? = null,
    var complete: ((res: Any) -> Unit)? = null
)

/** The same callbacks as a script-style caller hands them in; any of them may be absent. */
class ChooseFileOptionsJSONObject(
    var success: ((res: ChooseFileResult) -> Unit)? = null,
    var fail: ((res: ChooseFileFail) -> Unit)? = null,
    var complete: ((res: Any) -> Unit)? = null
)
