/*
 * Shared Jetpack Compose building blocks for the app's screens: a bottom navigation bar, a top
 * header, an animated progress bar, a help button, a PIN entry field and several text styles.
 * Navigation works by writing to applicationState and related values inside with(activity), so
 * whatever screen logic reads those values redraws for the new state. The header gets its back
 * target from the caller, while the footer picks its targets itself and records the screen to go
 * back to. The PIN field and progress bar keep no navigation state: the caller owns their values
 * and passes changes back in through callbacks or parameters.
 */
package ru.quamero.mig24.screen

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import ru.quamero.mig24.MainActivity
import ru.quamero.mig24.R
import ru.quamero.mig24.ui.theme.Mig24Blue
import ru.quamero.mig24.ui.theme.Mig24Orange
import ru.quamero.mig24.utility.ApplicationState
import ru.quamero.mig24.utility.startTelegramActivity

/**
 * Bottom bar with three 24 dp icons for settings, home and profile. In a Row each column gets the
 * width still left, so the fractions split it into near thirds: on 300 dp the first takes about
 * 100, the second half of the remaining 200, and the third the last 100.
 */
@Composable
fun CommonScreenFooter(activity: MainActivity, modifier: Modifier = Modifier) = with(activity) {
    Column(modifier = modifier) {
        Row(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(0.333f),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    imageVector = ImageVector.vectorResource(R.drawable.btn_settings),
                    contentDescription = null,
                    modifier = Modifier
                        .clickable {
                            // The current screen is stored only when leaving an ordinary screen.
                            // Moving between settings and profile therefore keeps the screen saved
                            // before the first of them was opened, instead of saving settings or
                            // profile itself.
                            if (applicationState != ApplicationState.SETTINGS_SCREEN
                                && applicationState != ApplicationState.PROFILE_SCREEN
                            ) {
                                applicationSaveState = applicationState
                            }
                            applicationState = ApplicationState.SETTINGS_SCREEN
                        }
                        .width(24.dp)
                        .height(24.dp),
                    alignment = Alignment.Center
                )
            }

            Column(
                modifier = Modifier
                    .fillMaxWidth(0.5f),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    imageVector = ImageVector.vectorResource(R.drawable.btn_home),
                    contentDescription = null,
                    modifier = Modifier
                        .clickable {
                            // Home moves to the document list and sets the back target to the
                            // start screen. It also resets selectedDocument and
                            // selectedCertificateId in the same click, so the list does not open
                            // with the previous selection still set.
                            applicationState = ApplicationState.DOCUMENT_LIST_SCREEN
                            applicationBackState = ApplicationState.START_SCREEN
                            selectedDocument = ""
                            selectedCertificateId = -1
                        }
                        .width(24.dp)
                        .height(24.dp),
                    alignment = Alignment.Center
                )
            }

            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    imageVector = ImageVector.vectorResource(R.drawable.btn_account),
                    contentDescription = null,
                    modifier = Modifier
                        .clickable {
                            // Same saving rule as the settings icon, so opening profile from
                            // settings keeps the earlier saved screen.
                            if (applicationState != ApplicationState.SETTINGS_SCREEN
                                && applicationState != ApplicationState.PROFILE_SCREEN
                            ) {
                                applicationSaveState = applicationState
                            }
                            applicationState = ApplicationState.PROFILE_SCREEN
                        }
                        .width(24.dp)
                        .height(24.dp),
                    alignment = Alignment.Center
                )
            }
        }
    }
}

/**
 * Blue top bar with a back arrow, a title and an optional trash icon. The back arrow sets
 * applicationState to the backState the caller passes in. The caller therefore decides where back
 * leads, and this code keeps no history of its own.
 */
@Composable
fun CommonScreenHeader(
    activity: MainActivity,
    title: String,
    backState: ApplicationState,
    modifier: Modifier = Modifier,
    onTrash: (() -> Unit)? = null
) = with(activity) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(Mig24Blue),
        verticalAlignment = Alignment.Top
    ) {
        Image(
            imageVector = ImageVector.vectorResource(R.drawable.arrow_back_48),
            contentDescription = "Назад",
            modifier = Modifier
                .clickable {
                    applicationState = backState
                }
                .padding(top = 8.dp)
        )

        Text(
            modifier = Modifier
                .padding(start = 16.dp, top = 14.dp),
            text = title,
            style = TextStyle(
                fontSize = 24.sp,
                fontWeight = FontWeight(400),
                color = Color.White,
                fontFamily = FontFamily.SansSerif,
                textAlign = TextAlign.Left
            )
        )
        // The trash icon is drawn only when a handler is given. Its Column fills the width left
        // after the arrow and title, and End alignment pushes the icon to the right edge.
        if (onTrash != null) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp, end = 8.dp),
                horizontalAlignment = Alignment.End
            ) {
                Image(
                    imageVector = ImageVector.vectorResource(R.drawable.btn_header_trash),
                    contentDescription = "Удалить",
                    modifier = Modifier
                        .clickable(onClick = onTrash)
                )
            }
        }
    }
}

/**
 * Thin 4 dp bar whose fill sweeps left to right, with the two colors trading places each half
 * cycle. At about 10 ms a step, a half takes roughly 2 s and a full cycle roughly 4 s, plus
 * scheduling delay.
 */
@Composable
fun CommonProgressBar(active: Boolean, foreColor: Color, backColor: Color, modifier: Modifier = Modifier) {
    // Position runs over 400 steps; the two colors swap halfway so the bar keeps sweeping
    var position by remember { mutableIntStateOf(0) }
    // The effect is keyed on active. When active changes, the running loop is cancelled and the
    // block restarts. When it restarts with false it does nothing, so position stays at its last
    // value until the bar is active again.
    LaunchedEffect(key1 = active, block = {
        if (active) {
            delay(10)
            while (true) {
                // Position wraps from 400 back to 0, so it always stays within 0..399 and the
                // halves below are well defined.
                position++
                if (position >= 400) position = 0
                delay(10)
            }
        }
    })

    // In the first half the fill is foreColor over backColor. For example, position 50 gives
    // filled 50, which is a quarter of the row in foreColor and the rest in backColor.
    val color = if (position < 200) foreColor else backColor
    val trailingColor = if (color == foreColor) backColor else foreColor
    // Fill length restarts at each half, e.g. position 250 gives filled 50, a quarter of the row in
    // backColor, with foreColor after it.
    val filled = position % 200

    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(4.dp),
        verticalAlignment = Alignment.Top
    ) {
        // When inactive the Row has no children, so the 4 dp of height stays empty and nothing is
        // drawn.
        if (active) {
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .fillMaxWidth(fraction = filled / 200f)
                    .background(color),
                horizontalAlignment = Alignment.Start
            ) { }

            // This column fills whatever width the first column left, so the two together always
            // cover the whole row.
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .fillMaxWidth()
                    .background(trailingColor),
                horizontalAlignment = Alignment.Start
            ) { }
        }
    }
}

/**
 * Help button that hands the context to startTelegramActivity. The label's style sets Mig24Orange
 * itself, so it shows orange on the white button even though contentColor is white. A 40 dp spacer
 * keeps the button clear of the bottom edge.
 */
@Composable
fun CommonHelpFooter(context: Context, modifier: Modifier) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Button(
            onClick = { startTelegramActivity(context) },
            modifier = Modifier.fillMaxWidth(0.8f),
            shape = RoundedCornerShape(50),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color.White,
                contentColor = Color.White
            ),
            border = BorderStroke(0.dp, Color.Transparent)
        ) {
            Text(
                "Помощь",
                style = TextStyle(
                    fontSize = 24.sp,
                    fontWeight = FontWeight(700),
                    color = Mig24Orange,
                    fontFamily = FontFamily.SansSerif,
                    textAlign = TextAlign.Center
                )
            )
        }
        Spacer(modifier = Modifier.height(40.dp))
    }
}

/**
 * Stateless PIN field: the caller holds both the text and the visibility flag. It receives edits
 * through onChange and toggles through onVisibleChange, so the field shows whatever values are
 * passed back in.
 */
@Composable
fun PinCodeControl(pinCode: TextFieldValue,
                   pinCodeVisible: Boolean,
                   onChange: (TextFieldValue) -> Unit,
                   onVisibleChange: () -> Unit) {
    OutlinedTextField(
        modifier = Modifier
            .padding(start = 16.dp, end = 16.dp)
            .fillMaxWidth(),
        value = pinCode,
        textStyle = TextStyle(
            fontSize = 16.sp,
            fontWeight = FontWeight(400),
            fontFamily = FontFamily.SansSerif,
        ),
        onValueChange = onChange,
        placeholder = { CommonScreenText("PIN-код *", 16, 700) },
        singleLine = true,
        trailingIcon = {
            val image = when (pinCodeVisible) {
                // The eye icon reflects the current flag: open when the PIN is shown, crossed out
                // when it is masked.
                true -> ImageVector.vectorResource(R.drawable.visibility)
                false -> ImageVector.vectorResource(R.drawable.visibility_off)
            }
            IconButton(onClick = onVisibleChange) {
                Icon(imageVector = image, contentDescription = null)
            }
        },
        visualTransformation = when (pinCodeVisible) {
            true -> VisualTransformation.None
            // While hidden, the text is masked with password dots. The value passed to onChange is
            // still the real, unmasked text.
            false -> PasswordVisualTransformation()
        },
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Password
        ),
        colors = OutlinedTextFieldDefaults.colors(
            focusedContainerColor = Color.White,
            unfocusedContainerColor = Color.White,
            focusedBorderColor = Mig24Orange
        ),
    )
}

/**
 * Centered white text at the given size and weight. The size is an Int taken as sp, and the weight
 * is the numeric font weight, for example 700 for bold.
 */
@Composable
fun OrangeButtonText(text: String, size: Int, weight: Int) {
    Text(
        text,
        style = TextStyle(
            fontSize = size.sp,
            fontWeight = FontWeight(weight),
            color = Color.White,
            fontFamily = FontFamily.SansSerif,
            textAlign = TextAlign.Center
        )
    )
}

/**
 * The same as OrangeButtonText except for the color, which is Mig24Orange instead of white.
 */
@Composable
fun WhiteButtonText(text: String, size: Int, weight: Int) {
    Text(
        text,
        style = TextStyle(
            fontSize = size.sp,
            fontWeight = FontWeight(weight),
            color = Mig24Orange,
            fontFamily = FontFamily.SansSerif,
            textAlign = TextAlign.Center
        )
    )
}

/**
 * Left-aligned text used throughout the screens, also used as the PIN field placeholder. A null
 * text is drawn as an empty string rather than failing, and the defaults are 14 sp, weight 500 and
 * black.
 */
@Composable
fun CommonScreenText(text: String?, size: Int = 14,
                     weight: Int = 500, modifier: Modifier = Modifier, color: Color = Color.Black) {
    Text(
        text ?: "",
        modifier = modifier,
        style = TextStyle(
            fontSize = size.sp,
            fontWeight = FontWeight(weight),
            color = color,
            fontFamily = FontFamily.SansSerif,
            textAlign = TextAlign.Left
        ))
}
