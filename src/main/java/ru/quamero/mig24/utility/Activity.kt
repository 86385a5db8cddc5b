package ru.quamero.mig24.utility

import android.content.Context
import android.content.Intent
import android.net.Uri

private const val TELEGRAM_HELP_URL = "https://t.me/mig24_help"

/**
 * Opens the Telegram help chat through whatever app handles the link.
 */
fun startTelegramActivity(context: Context) {
    startBrowserActivity(context, TELEGRAM_HELP_URL)
}

fun startBrowserActivity(context: Context, url: String) {
    // If no app handles the link, startActivity throws ActivityNotFoundException.
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}
