package ru.quamero.mig24.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/** Подписи кнопок и полей для GuidRegistrationScreen, по одному экземпляру на всё приложение. */
internal object GuidRegistrationScreenTexts {
    /**
     * Follows the other orange buttons: 14 and 500 are passed to OrangeButtonText.
     */
    internal val registrationButtonText: @Composable RowScope.() -> Unit = {
        OrangeButtonText("Регистрация", 14, 500)
    }
}
