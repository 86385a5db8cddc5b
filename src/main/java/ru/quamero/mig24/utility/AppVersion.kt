/*
 * Holds version constants and formats them into one human-readable string.
 */
package ru.quamero.mig24.utility

import ru.quamero.mig24.BuildConfig
import java.text.SimpleDateFormat
import java.util.Date

object AppVersion {
    const val versionCode: Int = 7
    const val versionName: String = "1.0.35"
    /**
     * Build time comes from the generated BuildConfig, unlike the hard-coded code and name above.
     */
    val versionDate: Date = BuildConfig.BUILD_TIME
}

/**
 * Renders name, code in parentheses and build time as dd.MM.yyyy HH:mm in the device's default
 * time zone.
 */
fun getVersionString() : String = "${AppVersion.versionName} (${AppVersion.versionCode}) от ${
    SimpleDateFormat(
        "dd.MM.yyyy HH:mm"
    ).format(AppVersion.versionDate)
}"
