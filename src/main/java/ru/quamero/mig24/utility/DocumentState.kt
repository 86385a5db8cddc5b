/*
 * Derives a document's workflow stage from which fields of its database entity are filled, and
 * maps each stage to a Russian status label shown to the user.
 */
package ru.quamero.mig24.utility

import ru.quamero.mig24.database.DocEntity

enum class DocumentState {
    STATE_UNKNOWN,
    STATE_CLEAN,
    STATE_SELECTED,
    STATE_PREPARED,
    STATE_SIGNED
}

fun getDocumentState(entity : DocEntity) : DocumentState  {
    // Checks run from most advanced stage to least, so a set signature wins regardless of the
    // other fields; for example, hash set with signature null gives PREPARED.
    if (entity.docSignature != null) return DocumentState.STATE_SIGNED
    if (entity.docHash != null) return DocumentState.STATE_PREPARED
    if (entity.docThumbprint != null) return DocumentState.STATE_SELECTED
    // CLEAN needs both arrivalDate and docUrl; either one missing falls through to UNKNOWN.
    if (entity.arrivalDate != null && entity.docUrl != null)
        return DocumentState.STATE_CLEAN
    return DocumentState.STATE_UNKNOWN
}

fun textFromDocumentState(state : DocumentState) : String {
    return when(state) {
        DocumentState.STATE_UNKNOWN -> "Неизвестное состояние"
        DocumentState.STATE_CLEAN -> "Выбор сертификата ЭП"
        DocumentState.STATE_SELECTED -> "Ожидание ответа от сервера"
        DocumentState.STATE_PREPARED -> "Готов к подписанию"
        DocumentState.STATE_SIGNED -> "Подписан"
    }
}
