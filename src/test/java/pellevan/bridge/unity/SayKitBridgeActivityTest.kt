/*
 * Robolectric tests that build GameActivity, a subclass of the bridge activity, and check what it
 * hands to SayKit and how permission and activity results reach callbacks through the AndroidX
 * activity result registry. Each test builds its own activity through a Robolectric controller;
 * create alone is enough for SayKit's fields, while setup also starts and resumes it. The
 * permission tests share one fixture of two permissions, one granted and one denied. Answers
 * arrive in three forms: a permission answer, an activity result intent, or a direct
 * onActivityResult call. In each form a code one above the issued code checks that a stray answer
 * is dropped.
 */
package pellevan.bridge.unity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pellevan.saykit.SayKit

@RunWith(RobolectricTestRunner::class)
public class SayKitBridgeActivityTest {
    private val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
    private val grants = intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED)
    /**
     * Follows the pairing of permissions and grants by index: CAMERA is granted, so true;
     * RECORD_AUDIO is denied, so false.
     */
    private val expected = mapOf(Manifest.permission.CAMERA to true, Manifest.permission.RECORD_AUDIO to false)

    /**
     * Carries names and grants under the platform's request-permission extra keys, not under the
     * contract's own constants used in the later test.
     */
    private fun answer(): Intent = Intent()
        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", grants)

    @Test
    public fun startAttachesTheActivityAndInitialisesTheSharedModule() {
        // Only create() runs, so the state stays CREATED; this proves SayKit is filled during
        // onCreate. Under Robolectric the application context is the activity's application.
        val activity = Robolectric.buildActivity(GameActivity::class.java).create().get()

        assertSame(activity, SayKit.activity)
        assertSame(activity.application, SayKit.sharedContext)
        assertEquals(Lifecycle.State.CREATED, activity.lifecycle.currentState)
    }

    @Test
    public fun lifecycleObserversSeeEveryEventInOrder() {
        val controller = Robolectric.buildActivity(GameActivity::class.java).create()
        val events = mutableListOf<Lifecycle.Event>()
        // The observer is added after create(); the lifecycle replays ON_CREATE to catch the
        // observer up to CREATED, which is why the expected list starts with it.
        controller.get().lifecycle.addObserver(LifecycleEventObserver { _, event -> events += event })

        controller.start().resume().pause().stop().destroy()

        assertEquals(
            listOf(
                Lifecycle.Event.ON_CREATE, Lifecycle.Event.ON_START, Lifecycle.Event.ON_RESUME,
                Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_STOP, Lifecycle.Event.ON_DESTROY
            ),
            events
        )
    }

    @Test
    public fun permissionRequestsAreAskedAndAnsweredThroughTheRegistry() {
        val activity = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        var result: Map<String, Boolean>? = null
        // The activity is already resumed by setup, so registration goes through the registry with
        // an explicit key; registerForActivityResult would refuse after STARTED.
        val launcher = activity.activityResultRegistry.register("perm", RequestMultiplePermissions()) { result = it }

        launcher.launch(permissions)
        // The launch shows up as an activity started for result, carrying the request code the
        // registry issued.
        val request = shadowOf(activity).nextStartedActivityForResult
        // An answer under a code the registry did not issue reaches no callback.
        activity.onRequestPermissionsResult(request.requestCode + 1, permissions, grants)
        assertNull(result)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answer())

        assertEquals(expected, result)
    }

    @Test
    public fun activityResultsReachOnlyTheCallbackOfTheirCode() {
        val activity = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        var result: Map<String, Boolean>? = null
        activity.activityResultRegistry.register("perm", RequestMultiplePermissions()) { result = it }.launch(permissions)
        val requestCode = shadowOf(activity).nextStartedActivityForResult.requestCode
        val data = Intent()
            .putExtra(RequestMultiplePermissions.EXTRA_PERMISSIONS, permissions)
            .putExtra(RequestMultiplePermissions.EXTRA_PERMISSION_GRANT_RESULTS, grants)

        // This code is unknown to the registry, so the callback must not run.
        shadowOf(activity).callOnActivityResult(requestCode + 1, Activity.RESULT_OK, data)
        assertNull(result)
        shadowOf(activity).callOnActivityResult(requestCode, Activity.RESULT_OK, data)

        assertEquals(expected, result)
    }

    @Test
    public fun aRequestLaunchedBeforeRecreationReachesTheNewActivitysCallback() {
        val controller = Robolectric.buildActivity(GameActivity::class.java).setup()
        controller.get().activityResultRegistry.register("perm", RequestMultiplePermissions()) {}.launch(permissions)
        // The code is read before recreation and answered afterwards, so the test needs the
        // registry to carry its key-to-code mapping over. Registering the same key "perm" on the
        // new activity then picks up the pending request.
        val requestCode = shadowOf(controller.get()).nextStartedActivityForResult.requestCode

        controller.recreate()
        val activity = controller.get()
        var result: Map<String, Boolean>? = null
        activity.activityResultRegistry.register("perm", RequestMultiplePermissions()) { result = it }
        activity.onRequestPermissionsResult(requestCode, permissions, grants)

        // The recreated activity must replace the old one in SayKit.
        assertSame(activity, SayKit.activity)
        assertEquals(expected, result)
    }
}
