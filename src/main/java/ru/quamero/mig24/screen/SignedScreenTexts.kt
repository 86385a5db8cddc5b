/*
 * Supplies the Signed screen's single confirmation label as a RowScope composable, which fits a
 * Material3 Button's content slot, and creates it once with the object.
 */
package ru.quamero.mig24.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

/** Подписи кнопок и полей для SignedScreen, по одному экземпляру на всё приложение. */
internal object SignedScreenTexts {
    /**
     * White at 14sp and weight 500, like the other button labels. Centring has a visible effect
     * only when the text wraps across lines.
     */
    internal val greatButtonText: @Composable RowScope.() -> Unit = {
        Text(
            "Отлично",
            style = TextStyle(
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight(500),
                fontFamily = FontFamily.SansSerif,
                textAlign = TextAlign.Center
            )
        )
    }
}
