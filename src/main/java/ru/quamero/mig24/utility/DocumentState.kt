package ru.quamero.mig24.utility

/**
 * Stages in the order getDocumentState derives them, from UNKNOWN up to SIGNED.
 */
enum class DocumentState {
    STATE_UNKNOWN,
    STATE_CLEAN,
    STATE_SELECTED,
    STATE_PREPARED,
    STATE_SIGNED
}
