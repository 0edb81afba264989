/*
 * Renders the fully launched main screen into a bitmap the size of its decor view and saves it as
 * a PNG. NATIVE graphics mode makes draw put real pixels into the bitmap. The decor view has a
 * size only because setup() ran layout, and target must already exist, or opening the file stream
 * throws.
 */
package com.elsalor.pasa

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command: launches MainActivity as Android does (create, start, resume,
 * visible) and writes a picture of its screen to target/screen.png. Surefire's default run
 * leaves it out, as its name does not end in Test.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
