package ru.quamero.mig24.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/** Singleton-лямбды Compose-тулинга для SettingsScreen. */
internal object ComposableSingletonsSettingsScreen {
    /**
     * Has the same arguments as the other orange button labels; only the text differs.
     */
    internal val lambda_1: @Composable RowScope.() -> Unit = {
        OrangeButtonText("Перезапуск", 14, 500)
    }
}
