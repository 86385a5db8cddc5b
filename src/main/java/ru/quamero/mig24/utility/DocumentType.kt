/*
 * Numeric document type codes and their short Russian titles.
 */
package ru.quamero.mig24.utility

/**
 * Codes are distinct powers of two: 1, 2, 4 and 8.
 */
enum class DocumentType (val value : Int){
    SYSTEM_TYPE_MIG24(1),
    SYSTEM_TYPE_MCHD(2),
    SYSTEM_TYPE_SVED(4),
    SYSTEM_TYPE_EDO(8)
}

inline fun <reified T: Enum<T>> enumValueOfOrNull(name : String) : T? {
    return null
}

/**
 * Matches by the numeric value, not the ordinal; an id matching no entry, such as 3, yields "[]".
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
