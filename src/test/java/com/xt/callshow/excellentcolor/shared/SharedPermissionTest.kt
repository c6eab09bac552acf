/*
 * Runs PermissionRequester.ensure on a plain FragmentActivity, answers the system request by hand
 * through onRequestPermissionsResult, and checks that one combined result reaches the subscriber.
 * The main looper is idled after ensure, because the request goes out only once the fragment is
 * added, and idled again after the answer.
 */
package com.xt.callshow.excellentcolor.shared

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import app.permission.Permission
import app.permission.PermissionFragment
import app.permission.PermissionRequester
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The request reaches the fragment PermissionRequester adds later, and the answer reaches the subscriber. */
@RunWith(RobolectricTestRunner::class)
class SharedPermissionTest {

    @Test
    fun resultOfTheRequestReachesTheSubject() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val results = mutableListOf<Permission>()
        PermissionRequester(activity).ensure(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
            .subscribe { results += it }
        shadowOf(Looper.getMainLooper()).idle()

        // Both permissions must go out in a single request, in the order given.
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), asked.requestedPermissions.toList())
        // CAMERA is granted and RECORD_AUDIO denied; the activity must pass this answer on to the
        // requester's fragment.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        shadowOf(Looper.getMainLooper()).idle()

        // One Permission covers the whole request: its name joins both names with a comma and a
        // space, and granted is false because one was denied.
        assertEquals(1, results.size)
        assertEquals("${Manifest.permission.CAMERA}, ${Manifest.permission.RECORD_AUDIO}", results[0].name)
        assertFalse(results[0].granted)
        // After the answer, the fragment under tag assert no longer reports CAMERA as requested.
        val fragment = activity.supportFragmentManager.findFragmentByTag("assert") as PermissionFragment
        assertFalse(fragment.isRequested(Manifest.permission.CAMERA))
    }
}
