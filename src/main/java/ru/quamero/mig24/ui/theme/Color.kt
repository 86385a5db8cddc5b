/*
 * Fixed ARGB colour constants; the purple and teal values build the light and dark colour schemes.
 */
package ru.quamero.mig24.ui.theme

import androidx.compose.ui.graphics.Color

val Purple200 = Color(0xFFBB86FC)
val Purple500 = Color(0xFF6200EE)
val Purple700 = Color(0xFF3700B3)
val Teal200 = Color(0xFF03DAC5)

val Mig24Orange = Color(0xFFFF6300)
val Mig24Blue = Color(0xFF0095FF)
