package ru.quamero.mig24.utility

/**
 * Values are powers of two, so they can be combined as bit flags.
 */
enum class DocumentType (val value : Int){
    SYSTEM_TYPE_MIG24(1),
    SYSTEM_TYPE_MCHD(2),
    SYSTEM_TYPE_SVED(4),
    SYSTEM_TYPE_EDO(8)
}
