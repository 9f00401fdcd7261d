package com.galtatia.traductor

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.speech.RecognizerIntent
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowTextToSpeech

/**
 * Plays the device's speech recognizer: taps the mic and answers the intent it started with the
 * phrase, or cancels it when there is none. Returns that intent.
 */
fun AndroidComposeTestRule<*, MainActivity>.say(phrase: String?): Intent {
    onNodeWithContentDescription("Mic").performClick()
    val activity = shadowOf(activity)
    val started = activity.nextStartedActivityForResult.intent
    val results = phrase?.let { Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf(it)) }
    activity.receiveResult(started, if (phrase == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, results)
    waitForIdle()
    return started
}

/**
 * Starts the app; not a test. `mvn -q test -Dtest=Launch -Dsay="hola;buenos días"` answers each mic
 * tap with one phrase of `say`, prints what TextToSpeech spoke, and draws the window into
 * target/screen.png.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        for (phrase in System.getProperty("say", "").split(';').filter { it.isNotBlank() }) {
            rule.say(phrase)
            println("$phrase -> spoken: ${shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText}")
        }
        rule.activity.runOnUiThread {
            val view = rule.activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
