/*
 * Plain value holder of distinguished-name attributes, with every field nullable so that an absent
 * attribute stays null.
 */
package ru.quamero.mig24.pki

/**
 * Generated equals and hashCode compare all fifteen fields by value.
 */
data class RdnData(
    val commonName: String?,
    val givenName: String?,
    val surname: String?,
    val title: String?,
    val organization: String?,
    val location: String?,
    val street: String?,
    val state: String?,
    val country: String?,
    val email: String?,
    val ogrn: String?,
    val ogrnip: String?,
    val snils: String?,
    val inn: String?,
    val innUl: String?
)
