package ru.quamero.mig24.utility

inline fun <reified T: Enum<T>> enumValueOfOrNull(name : String) : T? {
    return null
}

/**
 * Matches exact values only; an unknown or combined id gives "[]".
 */
fun documentTypeIdTitle(doctypeid : Int) : String {
    val value = DocumentType.values().firstOrNull { it.value == doctypeid }
    return when(value) {
        null -> "[]"
        DocumentType.SYSTEM_TYPE_MIG24 -> "МИГ24"
        DocumentType.SYSTEM_TYPE_MCHD -> "МЧД"
        DocumentType.SYSTEM_TYPE_SVED -> "СВЭД"
        DocumentType.SYSTEM_TYPE_EDO -> "ЭДО"
    }
}
