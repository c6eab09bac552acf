/*
 * Runs the launch path end to end under Robolectric and saves what the screens look like. It finds
 * the launcher activity from the manifest instead of naming it, drives the agreement dialog, and
 * follows the started intent into MainActivity. It then draws each window to a PNG. Native
 * graphics mode and the fixed w360dp-h640dp-xxhdpi qualifiers make the snapshots real renders at a
 * steady size. installProviders is shared with the other start tests, which need the same
 * providers in place before an activity is built.
 */
package com.xt.callshow.excellentcolor

import android.app.Activity
import android.app.Dialog
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import org.robolectric.RuntimeEnvironment
import com.xt.callshow.excellentcolor.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import java.io.File
import java.time.Duration

/**
 * Starts the app the way the launcher does (run it with `mvn test -Dtest=StartAppTest`): the server
 * stand-in, then the manifest's MAIN/LAUNCHER activity. Writes a PNG of each screen reached to the
 * build directory (target/): start-1-splash.png (agreement dialog), start-2-main.png (home tab).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class StartAppTest {

    /** The build directory (target/): the parent of test-classes, where the build writes Robolectric's config. */
    private val outDir = File(javaClass.classLoader!!.getResource("com/android/tools/test_config.properties")!!.toURI())
        .parentFile.parentFile.parentFile.parentFile.parentFile

    companion object {
        /** The host's part Robolectric leaves out: create the manifest's content providers (e.g. Picasso's). */
        fun installProviders() {
            val app = RuntimeEnvironment.getApplication()
            // The providers array is null when the manifest declares none, and ?. then skips the
            // loop.
            app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
                @Suppress("UNCHECKED_CAST")
                Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
            }
        }
    }

    @Test
    fun start() {
        StandInServer.startShared()
        installProviders()
        val app = RuntimeEnvironment.getApplication()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single() fails the test unless exactly one activity answers MAIN/LAUNCHER for this
        // package.
        val info = app.packageManager.queryIntentActivities(launch, 0).single().activityInfo
        // Setting the component makes the launch intent explicit before the activity is built from
        // it.
        launch.setClassName(info.packageName, info.name)
        @Suppress("UNCHECKED_CAST")
        val splash = Robolectric.buildActivity(Class.forName(info.name) as Class<Activity>, launch).setup().get()
        // Runs what setup posted, so the agreement dialog is on screen before it is fetched.
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = ShadowDialog.getLatestDialog()
        assertNotNull("agreement dialog", dialog)
        snap(splash, dialog, "start-1-splash.png")

        dialog.findViewById<View>(R.id.tv_agree).performClick()
        // Moves the main looper's clock 3 s ahead so the delayed start of the next screen runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)

        // The started intent is reused, so MainActivity sees exactly what the splash put in it.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // the home tab loads from the stand-in server on background threads
        repeat(30) {
            // Real sleeps give the background threads time to finish, about 3 s in all. Each idle
            // then runs the callbacks they posted to the main thread.
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
        }
        snap(main, null, "start-2-main.png")
    }

    /** Draws the activity's window, and the dialog's window centred over it, into a PNG. */
    private fun snap(activity: Activity, dialog: Dialog?, name: String) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        dialog?.window?.decorView?.let {
            // Dims the whole screen with translucent black before the dialog is drawn over it.
            canvas.drawARGB(0x99, 0, 0, 0)
            canvas.save()
            // Centres the dialog: a 1080 px wide root under a 900 px wide dialog gives an x offset
            // of 90.
            canvas.translate((root.width - it.width) / 2f, (root.height - it.height) / 2f)
            it.draw(canvas)
            canvas.restore()
        }
        // PNG is lossless, so the quality argument of 100 has no effect.
        File(outDir, name).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
