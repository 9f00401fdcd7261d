package com.galtatia.traductor

import java.util.Locale

/** A language of the menus, with its codes for translation (ML Kit), recognition and speech. */
data class AppLanguage(val name: String, val mlKitCode: String, val sttCode: String, val locale: Locale)
