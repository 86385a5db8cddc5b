package ru.quamero.mig24

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import ru.quamero.mig24.screen.ApplicationScreen

/**
 * Корневое содержимое активности: экран приложения на фоне текущей темы
 */
@Composable
internal fun MainActivityOnCreate3_1(activity: MainActivity) {
    // Fills the whole window and paints the theme's background colour, so screen content never
    // shows bare window behind it.
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background,
    ) {
        activity.ApplicationScreen()
    }
}
