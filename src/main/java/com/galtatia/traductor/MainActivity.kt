/*
 * A one-screen voice translator. The activity creates a single TextToSpeech engine, passes it to
 * AudioTranslatorApp and shuts it down in onDestroy. The screen holds the source and target
 * languages as state. A mic tap starts the system speech recognizer in the source language. Its
 * first result goes through an on-device ML Kit translator built for the current pair and is then
 * spoken in the target locale. LanguageSelector is a read-only dropdown over supportedLanguages
 * that reports each pick through a callback, so only the screen owns the selected languages.
 */
package com.galtatia.traductor

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.speech.RecognizerIntent
import android.speech.tts.TextToSpeech
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.SwapVert
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.android.gms.tasks.OnFailureListener
import com.google.mlkit.common.model.DownloadConditions
import com.google.mlkit.nl.translate.TranslateLanguage
import com.google.mlkit.nl.translate.Translation
import com.google.mlkit.nl.translate.TranslatorOptions

val NeonOrange = Color(0xFFFF6D00)
val DarkGrey = Color(0xFF121212)

/**
 * Each entry pairs a display name with an ML Kit translation code, a recognizer language tag and
 * the Locale given to the speech engine. Order matters: index 0 and 1 are the default source and
 * target, so the list needs at least two entries.
 */
val supportedLanguages = listOf(
    AppLanguage("Español", TranslateLanguage.SPANISH, "es-ES", java.util.Locale("es", "ES")),
    AppLanguage("Inglés", TranslateLanguage.ENGLISH, "en-US", java.util.Locale.ENGLISH),
    AppLanguage("Francés", TranslateLanguage.FRENCH, "fr-FR", java.util.Locale.FRENCH),
    AppLanguage("Italiano", TranslateLanguage.ITALIAN, "it-IT", java.util.Locale.ITALIAN),
    AppLanguage("Portugués", TranslateLanguage.PORTUGUESE, "pt-PT", java.util.Locale("pt", "PT")),
    AppLanguage("Japonés", TranslateLanguage.JAPANESE, "ja-JP", java.util.Locale.JAPANESE),
    AppLanguage("Chino", TranslateLanguage.CHINESE, "zh-CN", java.util.Locale.CHINESE)
)

@Composable
fun AudioTranslatorApp(tts: TextToSpeech?) {
    val context = LocalContext.current
    var sourceLang by remember { mutableStateOf(supportedLanguages[0]) }
    var targetLang by remember { mutableStateOf(supportedLanguages[1]) }

    var translatedText by remember { mutableStateOf("") }
    var isTranslating by remember { mutableStateOf(false) }

    // Keyed on both languages, so any change, a swap included, builds a new client. The same pair
    // keeps one client across recompositions, and its downloaded model is reused.
    val translator = remember(sourceLang, targetLang) {
        Translation.getClient(
            TranslatorOptions.Builder()
                .setSourceLanguage(sourceLang.mlKitCode)
                .setTargetLanguage(targetLang.mlKitCode)
                .build()
        )
    }
    // Closes each client once a new pair replaces it, and the last one when the screen leaves.
    DisposableEffect(translator) { onDispose { translator.close() } }

    // The locale is read from targetLang at call time, not at translation time. Nothing happens on
    // empty text or a null engine. QUEUE_FLUSH drops any speech still playing, so pressing repeat
    // restarts the phrase instead of queueing it.
    val speakOut: (String) -> Unit = { textToSpeak ->
        if (textToSpeak.isNotEmpty() && tts != null) {
            tts.language = targetLang.locale
            // A rate of 0.8 is slower than the engine's normal 1.0.
            tts.setSpeechRate(0.8f)
            val params = Bundle().apply { putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, 1f) }
            // Every utterance uses the same fixed id.
            tts.speak(textToSpeak, TextToSpeech.QUEUE_FLUSH, params, "traduccion_id")
        }
    }

    // Texto reconocido -> descarga del modelo si hace falta -> traducción -> lectura en voz alta
    val sttLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // The recognizer lists its candidates best first, and only the first is used. A
            // cancelled request never reaches here, and missing data or a missing results extra
            // gives an empty string, so nothing is translated.
            val text = result.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.get(0) ?: ""
            if (text.isNotEmpty()) {
                // The spinner shows and the repeat button hides from here until the translated
                // text arrives, or until the download or translation fails, which is then shown.
                isTranslating = true
                // This one listener serves both the download stage and the translate stage, so
                // either failure clears the spinner and shows the same message.
                val onFailure = OnFailureListener {
                    isTranslating = false
                    Toast.makeText(context, "No se pudo traducir", Toast.LENGTH_SHORT).show()
                }
                // No conditions are set on the builder, so the model download is not limited to
                // Wi-Fi. When the model is already on the device, the task completes at once.
                translator.downloadModelIfNeeded(DownloadConditions.Builder().build())
                    .addOnSuccessListener {
                        // Translation only starts once the model is present. A failure here is
                        // reported through the same listener as a download failure.
                        translator.translate(text).addOnSuccessListener { resultText ->
                            translatedText = resultText
                            isTranslating = false
                            // The result is spoken at once. The repeat button can replay it later.
                            speakOut(resultText)
                        }.addOnFailureListener(onFailure)
                    }
                    .addOnFailureListener(onFailure)
            }
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().background(Color.Black).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        Text(
            text = "TRADUCTOR",
            color = NeonOrange,
            style = MaterialTheme.typography.headlineLarge.copy(fontWeight = FontWeight.ExtraBold, letterSpacing = 2.sp)
        )

        Spacer(modifier = Modifier.height(32.dp))

        Column(
            modifier = Modifier.fillMaxWidth(0.8f),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            LanguageSelector("Origen", sourceLang, Modifier.fillMaxWidth()) { sourceLang = it }

            // Swapping changes both states, which rekeys the translator. The old translation is
            // cleared because it belongs to the other direction, and that hides the repeat button.
            IconButton(onClick = {
                val temp = sourceLang
                sourceLang = targetLang
                targetLang = temp
                translatedText = ""
            }) {
                Icon(Icons.Default.SwapVert, null, tint = NeonOrange)
            }

            LanguageSelector("Destino", targetLang, Modifier.fillMaxWidth()) { targetLang = it }
        }

        // This spacer and the one below carry equal weight, so the spinner sits centred in the
        // free space. The mic button stays in place whether or not the spinner shows.
        Spacer(modifier = Modifier.weight(1f))

        if (isTranslating) {
            CircularProgressIndicator(modifier = Modifier.size(60.dp), color = NeonOrange)
        }

        Spacer(modifier = Modifier.weight(1f))

        Button(
            onClick = {
                val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                    putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                    // The recognizer tag from the source language tells the system which language
                    // to listen for.
                    putExtra(RecognizerIntent.EXTRA_LANGUAGE, sourceLang.sttCode)
                }
                sttLauncher.launch(intent)
            },
            modifier = Modifier.size(160.dp),
            shape = CircleShape,
            colors = ButtonDefaults.buttonColors(containerColor = NeonOrange),
            elevation = ButtonDefaults.buttonElevation(defaultElevation = 20.dp)
        ) {
            Icon(Icons.Default.Mic, "Mic", Modifier.size(56.dp), tint = Color.Black)
        }

        // The fixed 100 dp height reserves room for the repeat button, so the layout does not jump
        // when the button appears or disappears.
        Box(
            modifier = Modifier.height(100.dp),
            contentAlignment = Alignment.Center
        ) {
            // The button hides while a new translation is running, so a stale result can't be
            // replayed mid-request.
            if (translatedText.isNotEmpty() && !isTranslating) {
                TextButton(onClick = { speakOut(translatedText) }) {
                    Text("Repetir audio", color = NeonOrange, fontSize = 16.sp)
                }
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LanguageSelector(label: String, selected: AppLanguage, modifier: Modifier, onSelected: (AppLanguage) -> Unit) {
    // Each selector keeps its own open/closed state. The chosen language comes only from the
    // caller's selected parameter.
    var expanded by remember { mutableStateOf(false) }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = label,
            color = NeonOrange,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )

        // Tapping the anchor toggles the menu. Dismissing it or picking an item closes it.
        ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = !expanded }) {
            // The field is read-only and its onValueChange ignores input, so the text changes only
            // when the caller passes a new selected value.
            OutlinedTextField(
                value = selected.name,
                onValueChange = {},
                readOnly = true,
                modifier = Modifier.menuAnchor().fillMaxWidth(),
                textStyle = LocalTextStyle.current.copy(color = Color.White, fontSize = 16.sp),
                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = NeonOrange,
                    unfocusedBorderColor = NeonOrange.copy(alpha = 0.5f),
                    focusedContainerColor = DarkGrey,
                    unfocusedContainerColor = DarkGrey
                )
            )
            ExposedDropdownMenu(
                expanded = expanded,
                onDismissRequest = { expanded = false },
                modifier = Modifier.background(DarkGrey)
            ) {
                // Every supported language is offered, including the one picked in the other
                // selector, so source and target may end up equal.
                supportedLanguages.forEach { lang ->
                    DropdownMenuItem(
                        text = { Text(lang.name, color = Color.White) },
                        onClick = { onSelected(lang); expanded = false }
                    )
                }
            }
        }
    }
}

class MainActivity : ComponentActivity() {
    /**
     * The engine is assigned in onCreate before setContent, so it is set whenever the composable
     * or onDestroy uses it.
     */
    private lateinit var tts: TextToSpeech

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The init listener does nothing with the status, and the engine is handed to the screen
        // right away.
        tts = TextToSpeech(this) {}
        setContent { AudioTranslatorApp(tts) }
    }

    override fun onDestroy() {
        // Shutdown releases the engine that the screen's speakOut still refers to. It runs before
        // super.onDestroy.
        tts.shutdown()
        super.onDestroy()
    }
}
