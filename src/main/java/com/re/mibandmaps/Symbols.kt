/*
 * Returns distance abbreviations for the language of the current default locale. The locale is
 * read on every call, so a later Locale.setDefault takes effect. Unlisted languages fall back to
 * "km" and "mi".
 */
package com.re.mibandmaps

object Symbols {

    fun getCurrentLanguageKilometerSymbol(): String {
        return when(java.util.Locale.getDefault().language) {
            "th" -> "กม."
            "ru" -> "км"
            "uk" -> "км"
            "hi" -> "\u0915\u093f\u0970\u092e\u093f\u0970"
            else -> "km"
        }
    }

    fun getCurrentLanguageMileSymbol(): String {
        return when(java.util.Locale.getDefault().language) {
            "in" -> "mil"
            "th" -> "ไมล์"
            "uk" -> "мл"
            "ru" -> "мил."
            "hi" -> "मील"
            else -> "mi"
        }
    }
}
