package ru.quamero.mig24.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/** Singleton-лямбды Compose-тулинга для CertificateListScreen. */
internal object ComposableSingletonsCertificateListScreen {
    /**
     * Held as a single val in an object, so every recomposition reuses the same lambda instance.
     */
    internal val lambda_1: @Composable RowScope.() -> Unit = {
        OrangeButtonText("Готово", 14, 500)
    }
}
