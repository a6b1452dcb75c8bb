// Stand-in for the app host's runtime (io.dcloud.uts), which no registry serves: the activity the
// module runs on and the activity results that the host hands to its listeners.
package io.dcloud.uts

import android.app.Activity
import android.content.Intent

object UTSAndroid {
    internal var activity: Activity? = null
    private val listeners = ArrayList<(Int, Int, Intent?) -> Unit>()

    fun getUniActivity(): Activity? = activity

    fun onAppActivityResult(listener: (Int, Int, Intent?) -> Unit) {
        listeners.add(listener)
    }

    fun offAppActivityResult(listener: (Int, Int, Intent?) -> Unit) {
        listeners.remove(listener)
    }

    /** Hands one activity result to every listener; a listener may remove itself meanwhile. */
    internal fun dispatchActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        for (listener in listeners.toList()) {
            listener(requestCode, resultCode, data)
        }
    }
}
