package ru.quamero.mig24.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/** Singleton-лямбды Compose-тулинга для ProfileScreen. */
internal object ComposableSingletonsProfileScreen {
    /**
     * Is a single shared instance, reused on every recomposition of the screen.
     */
    internal val lambda_1: @Composable RowScope.() -> Unit = {
        OrangeButtonText("Удалить профиль", 14, 500)
    }
}
