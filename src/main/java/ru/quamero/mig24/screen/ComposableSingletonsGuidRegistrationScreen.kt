package ru.quamero.mig24.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/** Singleton-лямбды Compose-тулинга для GuidRegistrationScreen. */
internal object ComposableSingletonsGuidRegistrationScreen {
    /**
     * Follows the other orange buttons: 14 and 500 are passed to OrangeButtonText.
     */
    internal val lambda_1: @Composable RowScope.() -> Unit = {
        OrangeButtonText("Регистрация", 14, 500)
    }
}
