package ru.quamero.mig24.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/** Подписи кнопок и полей для CertificateListScreen, по одному экземпляру на всё приложение. */
internal object CertificateListScreenTexts {
    /**
     * Held as a single val in an object, so every recomposition reuses the same lambda instance.
     */
    internal val doneButtonText: @Composable RowScope.() -> Unit = {
        OrangeButtonText("Готово", 14, 500)
    }
}
