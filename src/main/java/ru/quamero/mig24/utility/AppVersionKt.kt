package ru.quamero.mig24.utility

import java.text.SimpleDateFormat

/**
 * Builds "name (code)" followed by the build time as day.month.year hours:minutes.
 */
fun getVersionString() : String = "${AppVersion.versionName} (${AppVersion.versionCode}) от ${
    SimpleDateFormat(
        "dd.MM.yyyy HH:mm"
    ).format(AppVersion.versionDate)
}"
