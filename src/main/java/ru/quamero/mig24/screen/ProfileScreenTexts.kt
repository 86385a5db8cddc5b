package ru.quamero.mig24.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/** Подписи кнопок и полей для ProfileScreen, по одному экземпляру на всё приложение. */
internal object ProfileScreenTexts {
    /**
     * Is a single shared instance, reused on every recomposition of the screen.
     */
    internal val deleteProfileButtonText: @Composable RowScope.() -> Unit = {
        OrangeButtonText("Удалить профиль", 14, 500)
    }
}
