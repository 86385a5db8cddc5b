/*
 * Pairs a masked CSP license serial number with a label describing the license state.
 */
package ru.quamero.mig24.csp

data class CspInfo(val licenseNumber: String, val licenseState: String)
