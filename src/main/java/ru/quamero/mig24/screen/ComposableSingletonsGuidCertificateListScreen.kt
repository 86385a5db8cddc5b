package ru.quamero.mig24.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/** Singleton-лямбды Compose-тулинга для GuidCertificateListScreen. */
internal object ComposableSingletonsGuidCertificateListScreen {
    /**
     * Identical to the CertificateListScreen label, but kept as its own instance.
     */
    internal val lambda_1: @Composable RowScope.() -> Unit = {
        OrangeButtonText("Готово", 14, 500)
    }
}
