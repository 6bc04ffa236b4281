package pellevan.saykit

import android.app.Activity
import android.content.Context

/**
 * Holds the activity the plug-in works with and the context of the shared module.
 */
public object SayKit {
    /** The activity attached last; a recreated activity replaces the one before it. */
    public var activity: Activity? = null
        private set

    /** The application context the shared module works with, set by initSharedModule. */
    public var sharedContext: Context? = null
        private set

    public fun attachActivity(activity: Activity) {
        this.activity = activity
    }

    public fun initSharedModule(activity: Activity) {
        sharedContext = activity.applicationContext
    }
}
