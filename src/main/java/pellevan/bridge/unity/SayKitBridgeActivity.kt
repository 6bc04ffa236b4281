/*
 * Lets a Unity player activity act as an AndroidX ActivityResultRegistryOwner and LifecycleOwner,
 * so code written for those interfaces can register permission launchers on it. A launch through
 * the registry becomes a platform permission request under the registry's request code. The answer
 * arrives in onRequestPermissionsResult, is repacked as an intent and dispatched back to the
 * registry, and goes to the superclass only when no registered launcher owns that code. The
 * lifecycle registry is moved by hand in each activity callback, so observers see only the states
 * these overrides set.
 */
package pellevan.bridge.unity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.unity3d.player.UnityPlayerActivity
import pellevan.saykit.SayKit

public abstract class SayKitBridgeActivity : UnityPlayerActivity(), ActivityCompat.OnRequestPermissionsResultCallback, ActivityResultRegistryOwner, LifecycleOwner {
    private val localActivityResultRegistry = createActivityResultRegistry()
    private val localLifecycleRegistry = LifecycleRegistry(this)

    private fun createActivityResultRegistry(): ActivityResultRegistry {
        return object : ActivityResultRegistry() {
            override fun <I : Any?, O : Any?> onLaunch(
                requestCode: Int,
                contract: ActivityResultContract<I, O>,
                input: I,
                options: ActivityOptionsCompat?
            ) {
                val activity = this@SayKitBridgeActivity
                // Only intents whose action is the multiple-permissions request are acted on. The
                // permissions array is passed on with the registry's request code so the answer
                // can be matched to its launcher; a missing array means nothing is requested.
                val intent = contract.createIntent(activity, input)

                @Suppress("SwitchIntDef")
                when (intent.action) {
                    ActivityResultContracts.RequestMultiplePermissions.ACTION_REQUEST_PERMISSIONS -> {
                        val permissions = intent.getStringArrayExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSIONS)
                        if (permissions != null) {
                            ActivityCompat.requestPermissions(activity, permissions, requestCode)
                        }
                    }
                }
            }
        }
    }

    override fun getActivityResultRegistry(): ActivityResultRegistry {
        return localActivityResultRegistry
    }

    override fun getLifecycle(): Lifecycle {
        return localLifecycleRegistry
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // dispatchResult is true only when the request code belongs to a launcher registered here;
        // otherwise the result goes to the Unity superclass.
        if (!activityResultRegistry.dispatchResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    @SuppressLint("VisibleForTests")
    override fun onCreate(savedInstanceState: Bundle?) {
        com.t.run(this) // DO NOT REMOVE THIS LINE

        SayKit.attachActivity(this)

        super.onCreate(savedInstanceState)

        SayKit.initSharedModule(this)

        // Runs after super.onCreate and restores the request-code mapping saved in
        // onSaveInstanceState, so launchers registered again after recreation still receive
        // pending results.
        activityResultRegistry.onRestoreInstanceState(savedInstanceState)

        localLifecycleRegistry.currentState = Lifecycle.State.CREATED
    }

    override fun onDestroy() {
        localLifecycleRegistry.currentState = Lifecycle.State.DESTROYED

        super.onDestroy()
    }

    override fun onPause() {
        localLifecycleRegistry.currentState = Lifecycle.State.STARTED

        super.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Packs the answer under the same extras the RequestMultiplePermissions contract reads,
        // always with RESULT_OK, so the contract can pair each permission with its grant result.
        val data = Intent()
            .putExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSIONS, permissions)
            .putExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSION_GRANT_RESULTS, grantResults)
        if (!activityResultRegistry.dispatchResult(requestCode, Activity.RESULT_OK, data)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onResume() {
        super.onResume()

        localLifecycleRegistry.currentState = Lifecycle.State.RESUMED
    }

    override fun onSaveInstanceState(outState: Bundle) {
        activityResultRegistry.onSaveInstanceState(outState)

        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()

        localLifecycleRegistry.currentState = Lifecycle.State.STARTED
    }

    override fun onStop() {
        localLifecycleRegistry.currentState = Lifecycle.State.CREATED

        super.onStop()
    }
}
