/*
 * Renders the sign-in screen as an extension of MainActivity, where the user enters a token and
 * submits it through onRegisterUser. The input is held as TextFieldValue state and filtered in
 * onValueChange, which also re-derives whether the submit button is enabled after every edit. The
 * flags screenActionEnabled and authorizationButtonEnabled are shared between the field, the
 * buttons and the submit coroutine. The coroutine disables the screen before the registration call
 * and re-enables it afterwards. Two other buttons hand off elsewhere: startTelegramActivity, or a
 * new applicationState value.
 */
package ru.quamero.mig24.screen

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.launch

import ru.quamero.mig24.MainActivity
import ru.quamero.mig24.R
import ru.quamero.mig24.ui.theme.Mig24Orange
import ru.quamero.mig24.utility.ApplicationState
import ru.quamero.mig24.utility.MaskTransformation
import ru.quamero.mig24.utility.startTelegramActivity

/**
 * Экран авторизации по токену (guid) из телеграма
 */
@Composable
fun MainActivity.AuthorizationScreen() {
    // Saved with TextFieldValue.Saver, so the entered text and its selection survive activity
    // recreation, unlike the plain remember flags below.
    var authId by rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue("")) }
    // Computed from authId only on first composition, and afterwards updated only by onValueChange
    // and the submit coroutine; after recreation the restored text seeds it, so a restored
    // 32-character token starts with the button enabled.
    var authorizationButtonEnabled by remember { mutableStateOf (authId.text.length == 32) }
    // Cleared only while a registration call is in progress, which disables the text field and all
    // three buttons at once.
    var screenActionEnabled by remember { mutableStateOf(true) }
    val authBtnDefaultText = stringResource(R.string.auth_btn_default_text)
    val authBtnProcessText = stringResource(R.string.auth_btn_process_text)
    // Holds one of the two resource strings captured above; the submit coroutine swaps between
    // them around the registration call.
    var authorizationButtonText by remember { mutableStateOf(authBtnDefaultText) }
    // Not saved across recreation; its current value is passed to onRegisterUser together with
    // callbacks that set and clear it, so that call can read and change it.
    var lock by remember { mutableStateOf(false) }

    val keyboardController = LocalSoftwareKeyboardController.current
    // Children of this Box are stacked, and later ones are drawn over earlier ones, so the
    // authorization card declared last sits above the decorative images and the bottom button.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(color = Color(0xFF0080DC))
    ) {
        Column(
            modifier = Modifier
                .align(alignment = Alignment.BottomStart)
        ) {
            Image(ImageVector.vectorResource(id = R.drawable.vector1), null)
        }
        Column(
            modifier = Modifier.align(alignment = Alignment.BottomCenter),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Passes the activity itself to startTelegramActivity; it stays clickable whenever no
            // registration call is running, regardless of the entered text.
            Button(
                onClick = { startTelegramActivity(this@AuthorizationScreen) },
                modifier = Modifier.fillMaxWidth(fraction = 0.8f),
                enabled = screenActionEnabled,
                shape = RoundedCornerShape(50),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color.Transparent,
                    contentColor = Color.White,
                    disabledContainerColor = Color.Transparent
                ),
                border = BorderStroke(0.dp, Color.Transparent)
            ) {
                // The label is split into three pieces so the middle words can use the
                // OrangeButtonText style while the outer words use the button's white content
                // color.
                Row {
                    Text("Получить")
                    Column(
                        modifier = Modifier.padding(start = 5.dp, end = 5.dp),
                        verticalArrangement = Arrangement.Center
                    ) {
                        OrangeButtonText(text = "телеграм код", size = 14, weight = 500)
                    }
                    Text("авторизации")
                }
            }
            // Lifts the bottom button 40dp above the screen edge.
            Spacer(modifier = Modifier.height(40.dp))
        }
        Column(
            modifier = Modifier.align(alignment = Alignment.TopEnd)
        ) {
            // Pushes the second decorative image 218dp down from the top-right corner.
            Spacer(modifier = Modifier.height(218.dp))
            Image(ImageVector.vectorResource(id = R.drawable.vector2), null)
        }
        Column(
            modifier = Modifier.align(alignment = Alignment.TopCenter),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(32.dp))
            Image(ImageVector.vectorResource(id = R.drawable.logo_mig_new), contentDescription = null)
            Spacer(modifier = Modifier.height(74.dp))
            // RoundedCornerShape(10) is a percentage of the box size, and the clip is applied here
            // because the white background lives on the inner Column.
            Box(
                modifier = Modifier
                    .fillMaxWidth(fraction = 0.9f)
                    .height(height = 260.dp)
                    .clip(shape = RoundedCornerShape(10))
            ) {
                Column(
                    modifier = Modifier
                        .background(Color.White)
                        .fillMaxSize()
                        .align(Alignment.TopCenter),
                ) {
                    Text(
                        text = "Авторизация",
                        modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 16.dp),
                        style = TextStyle(
                            fontSize = 20.sp,
                            fontWeight = FontWeight(900),
                            color = Color(0xFF338AC7),
                            textAlign = TextAlign.Left,
                            fontFamily = FontFamily.SansSerif,
                        )
                    )
                    OutlinedTextField(
                        textStyle = TextStyle(
                            fontSize = 14.sp,
                            fontWeight = FontWeight(400),
                            fontFamily = FontFamily.SansSerif,
                        ),
                        value = authId,
                        onValueChange = {
                            // Вставленный guid с дефисами принимается целиком, при вводе допускаются только hex-символы
                            if (it.text.length >= 36) {
                                it.text.replace("-", "").trim().let { text ->
                                    if (text.length == 32) {
                                        // Built from the text alone, so the field's previous
                                        // selection and composition are not carried over.
                                        authId = TextFieldValue(text = text)
                                    }
                                }
                            } else if (it.text.length in 1..32) {
                                // Only the final character is checked, so a typed character is
                                // kept only if it is 0-9, a-f or A-F; a deletion is accepted
                                // whenever the remaining last character is one of these.
                                val lastChar = it.text[it.text.length - 1]
                                when (lastChar) {
                                    in 'A'..'F' -> {
                                        authId = it
                                    }
                                    in 'a'..'f' -> {
                                        authId = it
                                    }
                                    in '0'..'9' -> {
                                        authId = it
                                    }
                                }
                            } else if (it.text.isEmpty()) {
                                // Clearing the field is always accepted, which also disables the
                                // submit button.
                                authId = it
                            }
                            authorizationButtonEnabled = authId.text.length == 32
                        },
                        modifier = Modifier
                            .padding(start = 16.dp, end = 16.dp, top = 16.dp)
                            .fillMaxWidth(),
                        enabled = screenActionEnabled,
                        placeholder = { Text(text = stringResource(R.string.auth_placeholder)) },
                        isError = false,
                        visualTransformation = MaskTransformation(),
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                        keyboardActions = KeyboardActions(
                            onDone = {
                                keyboardController?.hide()
                            }
                        ),
                        singleLine = true,
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedContainerColor = Color.White,
                            unfocusedContainerColor = Color.White,
                            focusedBorderColor = Mig24Orange,
                        )
                    )
                    // Enabled only when authId holds exactly 32 characters, as recomputed at the
                    // end of every onValueChange.
                    Button(
                        onClick = {
                            this@AuthorizationScreen.launch {
                                // All three flags change before the call, so the field and every
                                // button are disabled and the label reads the process text while
                                // onRegisterUser runs.
                                authorizationButtonEnabled = false
                                screenActionEnabled = false
                                authorizationButtonText = authBtnProcessText
                                // Runs inside the coroutine launched on the activity, so the lines
                                // after it wait for it to return.
                                onRegisterUser(
                                    guid = authId.text,
                                    isLocked = lock,
                                    lock = { lock = true },
                                    unlock = { lock = false }
                                )
                                // Restores the default label and re-enables everything. Setting
                                // the submit flag to true directly is consistent, because the text
                                // field was disabled during the call and authId still has its 32
                                // characters.
                                authorizationButtonText = authBtnDefaultText
                                authorizationButtonEnabled = true
                                screenActionEnabled = true
                            }
                        },
                        modifier = Modifier
                            .padding(start = 16.dp, end = 16.dp, top = 16.dp)
                            .fillMaxWidth(),
                        enabled = authorizationButtonEnabled,
                        shape = RoundedCornerShape(50),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Mig24Orange,
                            contentColor = Color.White,
                            disabledContainerColor = Color(0x60FF6300)
                        )
                    ) {
                        OrangeButtonText(
                            text = authorizationButtonText,
                            size = 14,
                            weight = 500
                        )
                    }
                    // Does not touch the entered token; it only assigns GET_GUID_SCREEN to the
                    // activity's applicationState, and like the other actions it is disabled
                    // during a registration call.
                    Button(
                        onClick = {
                            applicationState = ApplicationState.GET_GUID_SCREEN
                        },
                        modifier = Modifier
                            .padding(16.dp)
                            .fillMaxWidth(),
                        enabled = screenActionEnabled,
                        shape = RoundedCornerShape(50),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color.Transparent,
                            contentColor = Color.White,
                            disabledContainerColor = Color.Transparent
                        ),
                        border = BorderStroke(0.dp, Color.Transparent)
                    ) { OrangeButtonText(text = "Получить телеграм код", size = 14, weight = 500) }
                }
            }
        }
    }
}
