package ru.quamero.mig24.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/** Подписи кнопок и полей для SigningScreen, по одному экземпляру на всё приложение. */
internal object SigningScreenTexts {
    /**
     * Is an orange button label with the same 14 and 500 arguments as the others.
     */
    internal val signButtonText: @Composable RowScope.() -> Unit = {
        OrangeButtonText("Подписать", 14, 500)
    }
}
