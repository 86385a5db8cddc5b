/*
 * Draws the profile screen as an extension of MainActivity, reading id and snils from
 * activity.applicationSettings. Both values are shown only when both are non-empty, and the delete
 * button is enabled under the same condition. Pressing the button sets a remembered flag that
 * shows a confirmation dialog. Confirming launches a coroutine on the activity that calls
 * onUnregisterUser with the id and then clears the flag. A header tops the column, and a footer is
 * pinned to the bottom of the full-size white Box, drawn after the column and so over it where
 * they meet.
 */
package ru.quamero.mig24.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import ru.quamero.mig24.MainActivity
import ru.quamero.mig24.R
import ru.quamero.mig24.ui.theme.Mig24Blue
import ru.quamero.mig24.ui.theme.Mig24Orange

@Composable
fun MainActivity.ProfileScreen() {
    val activity = this
    // Read only for screenHeightDp, which sizes the fields block below.
    val configuration = LocalConfiguration.current

    // Высота элементов интерфейса
    val headerHeight = 66.dp
    val footerHeight = 60.dp

    val id = activity.applicationSettings.id
    val snils  = activity.applicationSettings.snils
    // Both values must be non-empty: an empty id with a non-empty snils still hides the fields and
    // disables the delete button.
    val isFilled = (id.length > 0) && (snils.length> 0)

    // Kept across recompositions, so setting it true from the button recomposes this function and
    // brings up the dialog below.
    var deleteProfileDialog by remember { mutableStateOf(false) }

    if (deleteProfileDialog) {
        // Dismissing only clears the flag; nothing is unregistered.
        CommonAlertDialog(
            onDismissRequest = { deleteProfileDialog = false },
            onConfirmation = {
                activity.launch {
                    // The id passed here is the value read when this composition ran, captured by
                    // the lambda.
                    activity.onUnregisterUser(id)
                    // Runs only after onUnregisterUser returns inside the coroutine, so the dialog
                    // stays visible while that call is in progress; if the call throws, this line
                    // is not reached.
                    deleteProfileDialog = false
                }
            },
            dialogTitle = "Внимание",
            dialogText = "Вы уверены, что хотите удалить профиль? Это действие нельзя будет отменить.",
            confirmButtonText = "Удалить",
            dismissButtonText = "Отмена",
            dialogIcon = ImageVector.vectorResource(R.drawable.dlg_icon_exclam),
            isQuestion = false
        )
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        contentAlignment = Alignment.TopStart
    ) {
        // Stacks header, optional fields and button top-down; the footer is a sibling in the Box,
        // not part of this column.
        Column(
            modifier = Modifier.align(Alignment.TopCenter),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            // Заголовок
            CommonScreenHeader(
                activity,
                "Профиль",
                activity.applicationSaveState,
                Modifier.height(headerHeight),
                null
            )


            // Рассчитываем высоту отображаемого текста
            val contentHeight = configuration.screenHeightDp.dp - 218.dp

            // The block gets a fixed height of screen height minus 218dp, e.g. 800dp gives 582dp,
            // so the button sits well below the fields however short they are.
            if (isFilled) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(contentHeight)
                        .padding(start = 16.dp, top = 16.dp, end = 16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Label and value pairs use size 14 weight 500 for labels and size 16 weight
                    // 400 for values, with 16dp gaps between pairs.
                    CommonScreenText(
                        "Идентификатор",
                        14,
                        500
                    )
                    CommonScreenText(
                        text=id,
                        size=16,
                        weight=400
                    )
                    Spacer(modifier = Modifier.height(16.dp))

                    CommonScreenText(
                        text=  "СНИЛС",
                        size = 14,
                        weight = 500
                    )

                    CommonScreenText(
                        text =snils,
                        size = 16,
                        weight = 400
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                }
            }

            // When isFilled is false, the fields block is skipped and this column follows the
            // header directly, showing only the disabled button.
            Column (modifier = Modifier
                .fillMaxWidth()
                .padding(start = 32.dp, end = 32.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top)
            {
                // Кнопка закрытия профиля
              Button(
                  onClick = {
                     deleteProfileDialog = true

                  },
                  modifier = Modifier.fillMaxWidth(0.9f),
                  enabled = isFilled,
                  shape = RoundedCornerShape(50),
                  colors = ButtonDefaults.buttonColors(
                      containerColor = Mig24Orange,
                      contentColor = Color.White
                  )
              ) {
                  // Vertical padding on the text, not on the button, sets the pill button's height
                  // around the label.
                  CommonScreenText(
                      text = "Удалить профиль",
                      size = 16,
                      weight = 600,
                      modifier = Modifier.padding(vertical = 8.dp),
                      color = Color.White
                  )
              }

            }

        }



        // Рисуем футер
        CommonScreenFooter(
            activity,
            Modifier
                .fillMaxWidth()
                .height(footerHeight)
                .align(Alignment.BottomStart)
                .background(Mig24Blue)

        )

    }
}
