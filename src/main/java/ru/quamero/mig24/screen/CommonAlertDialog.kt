/*
 * Material 3 alert dialog with an orange-tinted icon, a title and a body. It always has a confirm
 * text button, and for a question it adds a blue cancel button. The dialog shows for as long as
 * the caller keeps it in composition, so each callback must hide it itself.
 */
package ru.quamero.mig24.screen

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import ru.quamero.mig24.ui.theme.Mig24Blue
import ru.quamero.mig24.ui.theme.Mig24Orange

/**
 * The dismiss button is drawn only for a question; any dialog can still be dismissed from outside,
 * which calls onDismissRequest.
 */
@Composable
fun CommonAlertDialog(
    onDismissRequest: () -> Unit,
    onConfirmation: () -> Unit,
    dialogTitle: String,
    dialogText: String,
    confirmButtonText: String,
    dismissButtonText: String,
    dialogIcon: ImageVector,
    isQuestion: Boolean
) {
    // The title is set at size 20, weight 500, and the body at 16, weight 400, both through
    // CommonScreenText.
    AlertDialog(
        icon = {
            Icon(dialogIcon, contentDescription = null, tint = Mig24Orange)
        },
        title = {
            CommonScreenText(dialogTitle, 20, 500)
        },
        text = {
            CommonScreenText(dialogText, 16, 400)
        },
        onDismissRequest = onDismissRequest,
        confirmButton = {
            TextButton(onClick = onConfirmation) {
                // The confirm label is drawn at size 14 and weight 500.
                WhiteButtonText(confirmButtonText, 14, 500)
            }
        },
        dismissButton = if (isQuestion) {
            {
                // Cancel calls the same onDismissRequest as a tap outside, so both ways of closing
                // behave alike.
                TextButton(onClick = onDismissRequest) {
                    // The cancel label is styled here rather than through a shared text helper, so
                    // it can take the blue colour.
                    Text(
                        dismissButtonText,
                        style = TextStyle(
                            fontSize = 14.sp,
                            fontWeight = FontWeight(500),
                            color = Mig24Blue,
                            fontFamily = FontFamily.SansSerif,
                            textAlign = TextAlign.Center
                        )
                    )
                }
            }
        } else null
    )
}
