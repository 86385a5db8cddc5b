package ru.quamero.mig24.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/** Подписи кнопок и полей для GuidCertificateListScreen, по одному экземпляру на всё приложение. */
internal object GuidCertificateListScreenTexts {
    /**
     * Identical to the CertificateListScreen label, but kept as its own instance.
     */
    internal val doneButtonText: @Composable RowScope.() -> Unit = {
        OrangeButtonText("Готово", 14, 500)
    }
}
