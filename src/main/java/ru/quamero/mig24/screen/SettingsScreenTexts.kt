package ru.quamero.mig24.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/** Подписи кнопок и полей для SettingsScreen, по одному экземпляру на всё приложение. */
internal object SettingsScreenTexts {
    /**
     * Has the same arguments as the other orange button labels; only the text differs.
     */
    internal val restartButtonText: @Composable RowScope.() -> Unit = {
        OrangeButtonText("Перезапуск", 14, 500)
    }
}
