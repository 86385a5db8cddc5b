/*
 * Holds the Authorization screen's three text slots as composable lambdas. Two are button labels
 * typed with a RowScope receiver, so they can be passed straight to a Material3 Button's content
 * slot. The third has no receiver and fits a text field's placeholder parameter. Each lambda is
 * built once with the object, so every recomposition reuses the same instance.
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
import ru.quamero.mig24.ui.theme.Mig24Orange

/** Подписи кнопок и полей для AuthorizationScreen, по одному экземпляру на всё приложение. */
internal object AuthorizationScreenTexts {
    /**
     * Sets white explicitly, while the help label in CommonScreenElementsTexts shows the same
     * words in Mig24Blue, so the object chosen decides the colour.
     */
    internal val helpButtonText: @Composable RowScope.() -> Unit = {
        Text(
            "Нужна помощь",
            style = TextStyle(
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight(500),
                fontFamily = FontFamily.SansSerif,
                textAlign = TextAlign.Center
            )
        )
    }
    /**
     * No colour is set here, so the text takes the content colour that the enclosing field
     * provides through LocalContentColor.
     */
    internal val guidPlaceholder: @Composable () -> Unit = {
        Text(
            "Введите свой уникальный GUID",
            style = TextStyle(
                fontSize = 16.sp,
                fontWeight = FontWeight(400),
                fontFamily = FontFamily.SansSerif,
                textAlign = TextAlign.Center
            )
        )
    }
    /**
     * Mig24Orange is the only theme colour in this object; the other two slots use Color.White or
     * no colour.
     */
    internal val howToGetGuidButtonText: @Composable RowScope.() -> Unit = {
        Text(
            "Как получить GUID?",
            style = TextStyle(
                color = Mig24Orange,
                fontSize = 14.sp,
                fontWeight = FontWeight(500),
                fontFamily = FontFamily.SansSerif,
                textAlign = TextAlign.Center
            )
        )
    }
}
