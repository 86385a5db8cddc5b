/*
 * Mutable data holder for token, id, snils and the cspMode flag; being a data class gives value
 * equality and copy.
 */
package ru.quamero.mig24.utility

data class ApplicationSettings(
        var token : String,
        var id : String,
        var snils : String,
        var cspMode : Boolean
)
