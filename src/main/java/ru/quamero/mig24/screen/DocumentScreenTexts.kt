package ru.quamero.mig24.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/** Подписи кнопок и полей для DocumentScreen, по одному экземпляру на всё приложение. */
internal object DocumentScreenTexts {
    /**
     * Uses WhiteButtonText instead of the orange variant. It passes the same 14 and 500 as the
     * other button labels.
     */
    internal val viewPdfButtonText: @Composable RowScope.() -> Unit = {
        WhiteButtonText("Просмотр PDF", 14, 500)
    }
}
