/*
 * Builds the screen where the user picks how to obtain a GUID, written as an extension on
 * MainActivity so the card handlers can change the activity's own navigation state. A full-size
 * white Box holds a header, a prompt and two GuidScreenCard entries, with a help footer pinned to
 * the bottom. The first card opens a browser through startBrowserActivity. The second card records
 * the current applicationState in applicationBackState and then switches to
 * GUID_SCREEN_CERTIFICATES. GuidScreenCard keeps no state and only reports taps through its
 * callback.
 */
package ru.quamero.mig24.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ru.quamero.mig24.MainActivity
import ru.quamero.mig24.R
import ru.quamero.mig24.utility.ApplicationState
import ru.quamero.mig24.utility.startBrowserActivity

/**
 * Inside the Box and Column lambdas a bare `this` is the layout scope, so the activity is always
 * reached as this@GetGuidScreen.
 */
@Composable
fun MainActivity.GetGuidScreen() {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        contentAlignment = Alignment.TopStart
    )
    {
        // Aligned to TopCenter inside the Box, this column scrolls nowhere; its content simply
        // stacks from the top.
        Column(
            modifier = Modifier.align(Alignment.TopCenter),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            CommonScreenHeader(
                this@GetGuidScreen,
                stringResource(R.string.hdr_retrieve_guid),
                ApplicationState.AUTHORIZATION_SCREEN,
                Modifier.height(66.dp),
                null
            )
            Column(
                modifier = Modifier.padding(start = 8.dp, end = 8.dp).fillMaxWidth(),
                horizontalAlignment = Alignment.Start
            ) {
                Spacer(
                    modifier = Modifier.height(16.dp)
                )

                Text(
                    text = "Выберите тип получения GUID",
                    modifier = Modifier
                        .align(Alignment.Start)
                        .padding(start = 16.dp),
                    style = TextStyle(
                        color = Color.Black,
                        fontSize = 16.sp,
                        fontWeight = FontWeight(400),
                        fontFamily = FontFamily.SansSerif,
                        textAlign = TextAlign.Left
                    )
                )
                Spacer(
                    modifier = Modifier.height(16.dp)
                )
                GuidScreenCard(
                    imageVector = ImageVector.vectorResource(R.drawable.desktop_grid_logo),
                    topText = "Web-ссылка",
                    bottomText = "С помощью компьютера\nи ключей ЭП",
                    onClick = { startBrowserActivity(this@GetGuidScreen, "https://mobile.service.example/") }
                )

                Spacer(
                    modifier = Modifier.height(4.dp)
                )

                GuidScreenCard(
                    imageVector = ImageVector.vectorResource(R.drawable.nfc_grid_logo),
                    topText = "Рутокен",
                    bottomText = "С помощью подключенного к устройству носителя с ключами ЭП",
                    onClick = {
                        this@GetGuidScreen.applicationBackState = this@GetGuidScreen.applicationState
                        this@GetGuidScreen.applicationState = ApplicationState.GUID_SCREEN_CERTIFICATES
                    }
                )
            }
        }
        // The footer is a sibling of the column inside the Box rather than part of it, so it stays
        // anchored to the bottom edge whatever height the cards take.
        CommonHelpFooter(this@GetGuidScreen, Modifier.align(Alignment.BottomCenter))
    }
}

/**
 * Draws one selectable option as an elevated card with an icon on the left and two text lines on
 * the right. A null onClick turns the card's clickable modifier off, so it neither reacts to taps
 * nor shows press feedback.
 */
@Composable
fun GuidScreenCard(
    imageVector: ImageVector,
    topText: String, bottomText: String,
    onClick: (() -> Unit)?
) {
    // Read during composition, so a change in screen width, such as on rotation, recomposes the
    // card with the new value.
    val configuration = LocalConfiguration.current
    val shadowColor = 0xFF006AB7
    val shape = RoundedCornerShape(10.dp)
    // The same shape is handed to both the shadow modifier and the Card, so the shadow outline
    // follows the 10dp rounded corners.
    Card(
        modifier = Modifier
            .clickable(enabled = onClick != null) { onClick?.invoke() }
            .shadow(
                8.dp, shape, false,
                ambientColor = Color(shadowColor),
                spotColor = Color(shadowColor),
            ),
        shape = shape,
        colors = CardDefaults.cardColors(
            containerColor = Color.White
        ),
        elevation = CardDefaults.cardElevation(
            defaultElevation = 8.dp
        ),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // With a null contentDescription, accessibility services skip the icon, so the two
            // text lines alone describe the option.
            Image(
                modifier = Modifier.padding(top = 8.dp),
                alignment = Alignment.Center,
                imageVector = imageVector,
                contentDescription = null
            )

            // The text column takes the full screen width minus 80dp, and its padding is applied
            // inside that width. For example, on a 360dp screen the column is 280dp wide, and
            // after the 24dp start and 8dp end padding 248dp is left for the text.
            val maxWidth = configuration.screenWidthDp.dp - 80.dp
            Column(
                modifier = Modifier
                    .width(maxWidth)
                    .padding(start = 24.dp, end = 8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                CommonScreenText(
                    topText,
                    16,
                    400,
                    Modifier.fillMaxWidth()
                )
                Spacer(modifier = Modifier.height(4.dp))
                // Slightly smaller text than the title above. Newlines in bottomText, as in the
                // first card's second line, break the text explicitly.
                CommonScreenText(
                    text = bottomText,
                    size = 14,
                    weight = 400,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}
