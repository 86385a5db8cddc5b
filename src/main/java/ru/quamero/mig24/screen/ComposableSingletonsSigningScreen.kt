package ru.quamero.mig24.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/** Singleton-лямбды Compose-тулинга для SigningScreen. */
internal object ComposableSingletonsSigningScreen {
    /**
     * Is an orange button label with the same 14 and 500 arguments as the others.
     */
    internal val lambda_1: @Composable RowScope.() -> Unit = {
        OrangeButtonText("Подписать", 14, 500)
    }
}
