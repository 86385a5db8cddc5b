package ru.quamero.mig24.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/** Singleton-лямбды Compose-тулинга для DocumentScreen. */
internal object ComposableSingletonsDocumentScreen {
    /**
     * Uses WhiteButtonText instead of the orange variant. It passes the same 14 and 500 as the
     * other button labels.
     */
    internal val lambda_1: @Composable RowScope.() -> Unit = {
        WhiteButtonText("Просмотр PDF", 14, 500)
    }
}
