/*
 * Wraps Compose content in a Material 3 theme, picking the dark or light colour scheme and
 * combining it with the Typography and Shapes values declared alongside. Callers put their screens
 * inside Mig24Theme so every nested Material component reads these settings.
 */
package ru.quamero.mig24.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * Both schemes share secondary and tertiary; only primary differs between dark and light.
 */
private val DarkColorPalette = darkColorScheme(
    primary = Purple200,
    secondary = Purple700,
    tertiary = Teal200
)

private val LightColorPalette = lightColorScheme(
    primary = Purple500,
    secondary = Purple700,
    tertiary = Teal200
)

/**
 * darkTheme defaults to the system setting at call time; passing it explicitly overrides the
 * device mode.
 */
@Composable
fun Mig24Theme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable() () -> Unit
) {
    val colors = if (darkTheme) {
        DarkColorPalette
    } else {
        LightColorPalette
    }

    MaterialTheme(
        colorScheme = colors,
        typography = Typography,
        shapes = Shapes,
        content = content
    )
}
