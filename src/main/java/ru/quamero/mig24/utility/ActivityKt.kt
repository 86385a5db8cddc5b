package ru.quamero.mig24.utility

import android.app.Activity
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

/**
 * A context that is not an activity can only start one in a new task.
 */
fun startBrowserActivity(context: Context, url: String) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    if (context !is Activity) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    context.startActivity(intent)
}
