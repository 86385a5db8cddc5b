package ru.quamero.mig24

/**
 * Removes the document from the local repository only; no request is sent.
 */
suspend fun mainActivityOnRejectDocument3(
    activity: MainActivity,
    document: String
) {
    activity.appRepo.deleteDocument(document)
}
