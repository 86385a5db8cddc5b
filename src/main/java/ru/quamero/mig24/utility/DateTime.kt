/*
 * Converts server UTC timestamps into local display text.
 */
package ru.quamero.mig24.utility

import java.text.SimpleDateFormat
import java.util.TimeZone

fun convertUtcStringToLocalString(utc : String?) : String? {
    if (utc == null) return null
    try {
        // The pattern has no zone suffix, so setting the UTC zone below is what makes the parse
        // treat input as UTC; milliseconds are required.
        val utcFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
        val localFormat = SimpleDateFormat("dd.MM.yyyy HH:mm")
        utcFormat.timeZone = TimeZone.getTimeZone("UTC")
        localFormat.timeZone = TimeZone.getDefault()
        utcFormat.parse(utc)?.let {
            return localFormat.format(it)
        }
    } catch (e: Exception) {
    }
    // Null input, unparseable text and any thrown exception all end as null.
    return null
}
