/*
 * Draws the confirmation screen for a signed document as an extension of MainActivity. A white
 * full-screen Box stacks four aligned Columns that hold decorative vectors, the logo, a success
 * heading and one button. The only state change is in the button's click handler, which clears the
 * chosen document and certificate. It then sets the activity's application state fields to the
 * document list, with the start screen recorded as the back target.
 */
package ru.quamero.mig24.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ru.quamero.mig24.MainActivity
import ru.quamero.mig24.R
import ru.quamero.mig24.ui.theme.Mig24Blue
import ru.quamero.mig24.ui.theme.Mig24Orange
import ru.quamero.mig24.utility.ApplicationState

/**
 * Declared as a MainActivity extension so the click handler can assign the activity's
 * selectedDocument, selectedCertificateId and state fields directly.
 */
@Composable
fun MainActivity.SignedScreen() {
    // Box draws its children in declaration order, so later Columns paint over earlier ones where
    // they overlap, leaving the logo and heading column on top.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
    ) {
        Column(
            modifier = Modifier
                .align(Alignment.BottomStart),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A null contentDescription marks this and the other images as decorative, so
            // accessibility services skip them.
            Image(
                imageVector = ImageVector.vectorResource(id = R.drawable.vector3),
                contentDescription = null,
                modifier = Modifier
            )
        }
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The handler resets the selection to an empty document and certificate id -1 before
            // switching state. The button spans 80% of the width, so on a 360dp-wide screen it is
            // 288dp, and RoundedCornerShape(50) rounds each corner by half the height, giving a
            // pill shape.
            Button(
                onClick = {
                    selectedDocument = ""
                    selectedCertificateId = -1
                    applicationBackState = ApplicationState.START_SCREEN
                    applicationState = ApplicationState.DOCUMENT_LIST_SCREEN
                },
                modifier = Modifier.fillMaxWidth(0.8f),
                shape = RoundedCornerShape(50),
                colors = ButtonDefaults
                    .buttonColors(
                        containerColor = Mig24Orange,
                        contentColor = Color.White
                    )
            ) {
                // The label reads "Document processing", naming the document list the button
                // opens.
                Text(text = "Обработка документов")
            }
            // Because this Column is aligned BottomCenter, the trailing spacer lifts the button
            // 40dp off the bottom edge.
            Spacer(modifier = Modifier.height(40.dp))
        }
        Column(
            modifier = Modifier
                .align(Alignment.TopEnd),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Pushes the top-right decoration 218dp down from the top edge, since the Column
            // itself is pinned to TopEnd.
            Spacer(modifier = Modifier.height(218.dp))
            Image(
                imageVector = ImageVector.vectorResource(id = R.drawable.vector4),
                contentDescription = null,
                modifier = Modifier
            )
        }
        Column(
            modifier = Modifier
                .align(Alignment.TopCenter),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(32.dp))
            Image(
                imageVector = ImageVector.vectorResource(id = R.drawable.logo_mig_new_blue),
                contentDescription = null,
                modifier = Modifier
            )
            Spacer(modifier = Modifier.height(44.dp))
            Image(
                imageVector = ImageVector.vectorResource(id = R.drawable.bg_image_white),
                contentDescription = null,
                modifier = Modifier
            )
            Spacer(modifier = Modifier.height(64.dp))
            // The heading reads "Document successfully signed", and FontWeight(900) is the
            // heaviest standard weight.
            Text(
                text = "Документ успешно подписан",
                style = TextStyle(
                    color = Mig24Blue,
                    fontSize = 32.sp,
                    fontWeight = FontWeight(900),
                    fontFamily = FontFamily.SansSerif,
                    textAlign = TextAlign.Center
                )
            )
        }
    }
}
