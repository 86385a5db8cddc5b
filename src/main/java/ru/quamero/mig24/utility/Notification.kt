package ru.quamero.mig24.utility

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import ru.quamero.mig24.MainActivity
import ru.quamero.mig24.R

private const val CHANNEL_ID = "mig24_documents"

/**
 * Creating a channel that already exists changes nothing, so this can run on every start.
 */
fun createNotificationChannel(context: Context) {
    // Once the channel exists, the user controls its importance, so changing IMPORTANCE_DEFAULT
    // here does not affect an existing channel.
    val channel = NotificationChannel(
        CHANNEL_ID,
        "Документы",
        NotificationManager.IMPORTANCE_DEFAULT
    )
    channel.description = "Документы на подписание"
    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    manager.createNotificationChannel(channel)
}

/**
 * The tap starts MainActivity in a fresh task with the document id in the extra "document_id",
 * which MainActivity reads in onResume. One notification per document: the id's hash is both the
 * notification id and the request code, so two documents never share a pending intent.
 */
fun createNotification(context: Context, docTitle: String, docText: String, id: String) {
    val intent = Intent(context, MainActivity::class.java)
    // CLEAR_TASK removes any task already running the activity, so the tap always starts from a
    // new MainActivity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    intent.putExtra("document_id", id)
    // UPDATE_CURRENT makes a second notification for the same id replace the extras.
    // FLAG_IMMUTABLE is required on Android 12 and later.
    val pendingIntent = PendingIntent.getActivity(
        context,
        id.hashCode(),
        intent,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    val notification = NotificationCompat.Builder(context, CHANNEL_ID)
        .setSmallIcon(R.drawable.mig24_grid_logo)
        .setContentTitle(docTitle)
        .setContentText(docText)
        .setContentIntent(pendingIntent)
        .setAutoCancel(true)
        .build()

    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // A later notify with the same id replaces the shown notification instead of adding a new one.
    manager.notify(id.hashCode(), notification)
}

/**
 * Returns true when at least one notification of the app was showing before the call.
 */
fun cancelAllNotifications(context: Context): Boolean {
    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // This is read before cancelAll, which would otherwise empty it.
    val wasShowing = manager.activeNotifications.isNotEmpty()
    manager.cancelAll()
    return wasShowing
}
