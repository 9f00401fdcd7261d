/*
 * Runs MainActivity under Robolectric through the Compose test rule and plays the speech
 * recognizer with `say` from Launch.kt. The translator under stubs marks text with its language
 * pair, so "[es->en] hola" in what TextToSpeech spoke shows both which languages were used and
 * that the phrase went from recognition through translation to speech. Shadows of TextToSpeech and
 * Toast expose what was spoken and shown. The helpers read the two language fields, pick a
 * language from a field's menu, and tap the swap button.
 */
package com.galtatia.traductor

import android.speech.RecognizerIntent
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.mlkit.nl.translate.Translation
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so each use reads the newest TextToSpeech instance at that moment rather than when
     * the test class is built.
     */
    private val tts get() = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())

    // The Origen and Destino fields, in that order.
    private val fields get() = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.EditableText))

    private fun assertLanguages(source: String, target: String) {
        fields[0].assertTextEquals(source)
        fields[1].assertTextEquals(target)
    }

    /**
     * Clicking the field opens its menu, then the language name is clicked. onNodeWithText needs
     * exactly one match, so the language must not already be shown in either field.
     */
    private fun pick(field: Int, language: String) {
        fields[field].performClick()
        rule.onNodeWithText(language).performClick()
    }

    // The swap button is the one button with neither text nor a description.
    private fun swap() = rule.onNode(
        SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button) and
            !hasContentDescription("Mic") and !hasText("Repetir audio")
    ).performClick()

    @Test
    fun startsWithSpanishToEnglish() {
        assertEquals("Traductor", rule.activity.getString(R.string.app_name))
        rule.onNodeWithText("TRADUCTOR").assertIsDisplayed()
        assertLanguages("Español", "Inglés")
        rule.onNodeWithText("Repetir audio").assertDoesNotExist()
    }

    @Test
    fun micTranslatesThePhraseAndReadsItInTheTargetLanguage() {
        val recognizer = rule.say("hola")
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.action)
        assertEquals(RecognizerIntent.LANGUAGE_MODEL_FREE_FORM, recognizer.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL))
        // The recognizer gets the source language's recognition code, "es-ES" for the default
        // Español.
        assertEquals("es-ES", recognizer.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))
        assertEquals(listOf("[es->en] hola"), tts.spokenTextList)
        // Speech uses the target language's locale: English for Inglés.
        assertEquals(Locale.ENGLISH, tts.currentLanguage)
        rule.onNodeWithText("Repetir audio").assertIsDisplayed()
    }

    @Test
    fun cancelledRecognitionSpeaksNothing() {
        rule.say(null)
        assertNull(tts.lastSpokenText)
        rule.onNodeWithText("Repetir audio").assertDoesNotExist()
    }

    @Test
    fun failedModelDownloadEndsTheSpinnerAndSaysSo() {
        // Translation is a shared object, so the finally block restores it even if say throws;
        // otherwise later tests would also fail to download.
        Translation.offline = true
        try {
            rule.say("hola")
        } finally {
            Translation.offline = false
        }
        assertNull(tts.lastSpokenText)
        // No node carries progress-bar info, so the spinner is gone after the failure.
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)).assertDoesNotExist()
        assertEquals("No se pudo traducir", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun repeatReadsTheLastTranslationAgain() {
        rule.say("hola")
        rule.onNodeWithText("Repetir audio").performClick()
        // Repeat speaks the same stored translation again, so the list holds it twice and there is
        // no second recognition.
        assertEquals(listOf("[es->en] hola", "[es->en] hola"), tts.spokenTextList)
    }

    @Test
    fun pickedLanguagesTranslateTheNextPhrase() {
        pick(0, "Francés")
        pick(1, "Italiano")
        assertLanguages("Francés", "Italiano")
        assertEquals("fr-FR", rule.say("bonjour").getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))
        assertEquals("[fr->it] bonjour", tts.lastSpokenText)
        assertEquals(Locale.ITALIAN, tts.currentLanguage)
    }

    @Test
    fun swapExchangesTheLanguagesAndHidesRepeat() {
        rule.say("hola")
        swap()
        assertLanguages("Inglés", "Español")
        rule.onNodeWithText("Repetir audio").assertDoesNotExist()
        // After the swap, recognition uses English's code "en-US", while speech uses Spanish's
        // locale es-ES.
        assertEquals("en-US", rule.say("hello").getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))
        assertEquals("[en->es] hello", tts.lastSpokenText)
        assertEquals(Locale("es", "ES"), tts.currentLanguage)
    }
}
