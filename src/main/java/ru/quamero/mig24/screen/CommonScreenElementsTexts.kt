/*
 * Keeps two text slots shared across screens: a help-button label for a Button's RowScope content
 * and a PIN-code placeholder for a text field. Both are created once when the object initialises.
 */
package ru.quamero.mig24.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import ru.quamero.mig24.ui.theme.Mig24Blue

/** Подписи кнопок и полей для CommonScreenElements, по одному экземпляру на всё приложение. */
internal object CommonScreenElementsTexts {
    /**
     * Same words, size and weight as AuthorizationScreenTexts.helpButtonText, but shown in
     * Mig24Blue.
     */
    internal val helpButtonText: @Composable RowScope.() -> Unit = {
        Text(
            "Нужна помощь",
            style = TextStyle(
                color = Mig24Blue,
                fontSize = 14.sp,
                fontWeight = FontWeight(500),
                fontFamily = FontFamily.SansSerif,
                textAlign = TextAlign.Center
            )
        )
    }
    /**
     * Leaves the colour unspecified so the field's own placeholder colour applies through
     * LocalContentColor. Weight 400 is the regular weight.
     */
    internal val pinCodePlaceholder: @Composable () -> Unit = {
        Text(
            "Введите PIN-код",
            style = TextStyle(
                fontSize = 16.sp,
                fontWeight = FontWeight(400),
                fontFamily = FontFamily.SansSerif,
                textAlign = TextAlign.Center
            )
        )
    }
}
