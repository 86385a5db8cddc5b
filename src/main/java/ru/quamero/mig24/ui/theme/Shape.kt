/*
 * Material 3 shape set handed to MaterialTheme: small and medium components get 4 dp rounded
 * corners, while large ones stay square.
 */
package ru.quamero.mig24.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes
import androidx.compose.ui.unit.dp

val Shapes = Shapes(
    small = RoundedCornerShape(4.dp),
    medium = RoundedCornerShape(4.dp),
    large = RoundedCornerShape(0.dp)
)
