// A stand-in for ML Kit's on-device translation (com.google.mlkit:translate), which is not served
// here: only the calls that MainActivity.kt makes. It translates nothing: it marks the text with the
// pair, "[es->en] hola" for "hola" from Spanish to English. Its tasks are play-services-tasks' own.
package com.google.mlkit.nl.translate

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.common.MlKitException
import com.google.mlkit.common.model.DownloadConditions

object TranslateLanguage {
    const val SPANISH = "es"
    const val ENGLISH = "en"
    const val FRENCH = "fr"
    const val ITALIAN = "it"
    const val PORTUGUESE = "pt"
    const val JAPANESE = "ja"
    const val CHINESE = "zh"
}

class TranslatorOptions private constructor(val sourceLanguage: String, val targetLanguage: String) {
    class Builder {
        private var sourceLanguage = ""
        private var targetLanguage = ""

        fun setSourceLanguage(language: String) = apply { sourceLanguage = language }

        fun setTargetLanguage(language: String) = apply { targetLanguage = language }

        fun build() = TranslatorOptions(sourceLanguage, targetLanguage)
    }
}

object Translation {
    // Stands for a device with no network while a test sets it: model downloads then fail.
    var offline = false

    fun getClient(options: TranslatorOptions) = Translator(options)
}

class Translator(private val options: TranslatorOptions) {
    // The stand-in needs no model, so there is nothing to download, but a download needs the network.
    fun downloadModelIfNeeded(conditions: DownloadConditions): Task<Void> =
        if (Translation.offline) Tasks.forException(MlKitException("No network", MlKitException.UNAVAILABLE))
        else Tasks.forResult(null)

    fun translate(text: String): Task<String> =
        Tasks.forResult("[${options.sourceLanguage}->${options.targetLanguage}] $text")

    // Holds nothing to release.
    fun close() {}
}
