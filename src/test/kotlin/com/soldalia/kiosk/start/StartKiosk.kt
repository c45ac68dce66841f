package com.soldalia.kiosk.start

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.startup.InitializationProvider
import backend.BackendServer
import com.soldalia.kiosk.MainActivity
import com.soldalia.kiosk.data.storage.SimpleTokenManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.nio.file.Files
import java.nio.file.Paths

/**
 * The start (README): the backend stand-in on a port of this machine, then the app as the system starts it under
 * Robolectric, its host here: the manifest's application and launcher activity, with the app's API URL setting
 * pointed at the stand-in. Prints the first screen's visible text and writes a screenshot of it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartKiosk {
    @Test
    fun start() {
        val backend = BackendServer.start(Integer.getInteger("kiosk.port", 0), Paths.get("stubs/backend/backend-data.json"),
            Files.createTempDirectory("kiosk-uploads"))
        try {
            println("Backend stand-in: ${backend.baseUrl()}")
            val app = RuntimeEnvironment.getApplication()
            SimpleTokenManager(app).setCustomApiUrl(backend.baseUrl())
            // the process start that runs the manifest's start-up provider, which starts WorkManager
            Robolectric.setupContentProvider(InitializationProvider::class.java, "com.soldalia.kiosk.androidx-startup")
            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            Robolectric.buildActivity(Class.forName(launch.component!!.className).asSubclass(MainActivity::class.java), launch)
                .setup().use { controller ->
                    shadowOf(Looper.getMainLooper()).idle()
                    val root = controller.get().window.decorView
                    println("Screen ${controller.get().javaClass.simpleName}:")
                    printText(root)
                    val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                    root.draw(Canvas(bitmap))
                    val png = File("target/screenshots/start.png").absoluteFile
                    png.parentFile.mkdirs()
                    png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                    println("Screenshot: ${png.path}")
                }
        } finally {
            backend.stop()
        }
    }

    private fun printText(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView) {
            val text = view.text.ifEmpty { view.hint ?: "" }
            if (text.isNotBlank()) println("  ${view.javaClass.simpleName}: $text")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) printText(view.getChildAt(i))
    }
}
