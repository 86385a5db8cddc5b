/*
 * Shows the documents awaiting signature as Compose UI. DocumentListScreen stacks a logo, the card
 * list and the shared footer. DocumentCardList observes the view model's notSignedDocuments
 * LiveData and shows either a scrollable column of DocumentCard items or EmptyDocumentListScreen.
 * Each card picks a logo by document type and colours its status line by document state. Tapping a
 * card writes the id to the activity's selectedDocument, switches applicationState and cancels
 * notifications; the functions are MainActivity extensions so they can reach that activity state
 * and appRepo directly.
 */
package ru.quamero.mig24.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.quamero.mig24.MainActivity
import ru.quamero.mig24.R
import ru.quamero.mig24.database.DocEntity
import ru.quamero.mig24.model.DocViewModel
import ru.quamero.mig24.ui.theme.Mig24Blue
import ru.quamero.mig24.ui.theme.Mig24Orange
import ru.quamero.mig24.utility.ApplicationState
import ru.quamero.mig24.utility.DocumentState
import ru.quamero.mig24.utility.DocumentType
import ru.quamero.mig24.utility.cancelAllNotifications
import ru.quamero.mig24.utility.convertUtcStringToLocalString
import ru.quamero.mig24.utility.getDocumentState
import ru.quamero.mig24.utility.textFromDocumentState

@Composable
fun MainActivity.DocumentListScreen() {

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
    ) {
        Column(
            modifier = Modifier
                .align(Alignment.TopCenter),
            horizontalAlignment = Alignment.CenterHorizontally

        ) {
            Spacer(modifier = Modifier
                .height(15.dp))
            Image(
                imageVector = ImageVector.vectorResource(id = R.drawable.logo_mig_new_blue),
                contentDescription = null
            )

            // The view model is built from the activity's appRepo, and the list reads its
            // notSignedDocuments from it.
            DocumentCardList(DocViewModel(appRepo))
        }

        // The footer is pinned to the bottom of the Box and drawn over whatever lies beneath it.
        // Its 60dp height is the 60dp that DocumentCardList subtracts, along with 90dp, from the
        // screen height for its scroll area.
        CommonScreenFooter(
            this@DocumentListScreen, modifier = Modifier
                .fillMaxWidth()
                .height(60.dp)
                .align(Alignment.BottomStart)
                .background(Mig24Blue)
        )
    }
}

@Composable
fun EmptyDocumentListScreen() {
    // The same shape is used for both clip and background, so the blue panel and its contents
    // share the 20dp rounded corners.
    val shape = RoundedCornerShape(20.dp)
    val configuration = LocalConfiguration.current

    Spacer(
        modifier = Modifier
            .height(20.dp))

    // The panel height is screen height minus 180dp, so an 800dp-tall screen gives a 620dp panel.
    // The later fillMaxHeight stays within that fixed height. Because the background is applied
    // after the horizontal padding, the blue shape sits 12dp in from each side.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(configuration.screenHeightDp.dp - 180.dp)
            .fillMaxHeight()
            .clip(shape)
            .padding(horizontal = 12.dp)
            .background(Mig24Blue, shape),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(
            modifier = Modifier
                .height(56.dp))
        Image(
            imageVector = ImageVector.vectorResource(id = R.drawable.bg_image),
            contentDescription = null
        )
        Spacer(
            modifier = Modifier
                .height(52.dp))
        Text(
            text = "Все документы подписаны!",
            modifier = Modifier
                .width(296.dp)
                .padding(vertical = 8.dp, horizontal = 0.dp),
            style = TextStyle(
                color = Color.White,
                fontSize = 16.sp,
                fontFamily = FontFamily.SansSerif,
                fontWeight = FontWeight(500),
                textAlign = TextAlign.Center
            )
        )
        Text(
            text = "Вы получите push-уведомление,\nкак только придет документ\nна подписание",
            modifier = Modifier.width(296.dp),
            style = TextStyle(
                color = Color.White,
                fontSize = 14.sp,
                fontFamily = FontFamily.SansSerif,
                fontWeight = FontWeight(400),
                textAlign = TextAlign.Center
            )
        )
    }
}

/**
 * The initial value passed to observeAsState is shown until the LiveData emits. After that,
 * whatever list the view model publishes decides between the card column and the empty screen.
 */
@Composable
fun MainActivity.DocumentCardList(model: DocViewModel) {
    val configuration = LocalConfiguration.current
    val scrollState = rememberScrollState()

    // Placeholder entry with an empty id: keeps the empty screen hidden until data arrives
    // and is skipped by DocumentCard
    val documentState = model.notSignedDocuments.observeAsState(
        listOf(
            DocEntity(
                "",
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null
            )
        )
    )

    // The placeholder list has one element, so it takes this branch and shows no cards. Only an
    // emitted empty list, or null, leads to EmptyDocumentListScreen. For example, an emission of
    // [] swaps in the empty screen, while [a, b] shows two cards.
    if (!documentState.value.isNullOrEmpty())
    {
        Spacer(
            modifier = Modifier
                .height(20.dp)
        )

        // verticalScroll needs a bounded height, so the column is fixed at screen height minus
        // 150dp. For example, an 800dp screen gives a 650dp scroll area, and any cards beyond that
        // are reached by scrolling.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(configuration.screenHeightDp.dp - (90.dp + 60.dp))
                .padding(start = 8.dp, end = 8.dp)
                .verticalScroll(scrollState),
            horizontalAlignment = Alignment.Start

        ) {
            Spacer(
                modifier = Modifier
                    .height(4.dp)
            )
            // Cards appear in the order the view model's list provides, with no sorting or
            // filtering here apart from the empty-id check inside DocumentCard.
            for (docEntity in documentState.value) {
                DocumentCard(docEntity)
            }
        }
    } else {
        EmptyDocumentListScreen()
    }
}

/**
 * Only arrivalDate is used. The converted string, or null, goes straight to CommonScreenText.
 */
private fun chooseDocEntityDate(docEntity: DocEntity): String? {
    return convertUtcStringToLocalString(
        docEntity.arrivalDate
    )
}

@Composable
fun MainActivity.DocumentCard(entity: DocEntity) {
    // Returning here happens before anything is emitted, including the trailing spacer, so the
    // placeholder takes up no space in the column.
    if (entity.id.isEmpty()) return

    val configuration = LocalConfiguration.current
    val shadowColor = Color(0xFF006AB7)
    val shape = RoundedCornerShape(10.dp)

    // The state is computed once per composition and feeds both the status text and its colour
    // below.
    val docState = getDocumentState(entity)

    val gridLogo =
        selectGridLogoFromDoctype(entity.docType)

    // The click handler stores the id and changes the screen state on the activity. It then
    // cancels all notifications, passing the activity as the context argument. The shadow uses
    // clip = false, so it is drawn outside the card's rounded outline.
    Card(
        modifier = Modifier
            .clickable(onClick = {
                selectedDocument = entity.id
                applicationState = ApplicationState.DOCUMENT_SCREEN
                cancelAllNotifications(this@DocumentCard)
            })
            .shadow(
                elevation = 8.dp,
                shape = shape,
                clip = false,
                ambientColor = shadowColor,
                spotColor = shadowColor
            ),
        shape = shape,
        colors = CardDefaults.cardColors(
            containerColor = Color.White,
        ),
        elevation = CardDefaults.cardElevation(
            defaultElevation = 8.dp
        )
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 24.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Document types without a logo get null from selectGridLogoFromDoctype. In that case
            // no image is drawn and the text column starts right at the row's 16dp padding.
            if (gridLogo != null) {
                Image(
                    imageVector = gridLogo,
                    contentDescription = null,
                    modifier = Modifier.width(58.dp)
                )
            }
            // The text column width is screen width minus 100dp, so a 360dp-wide screen gives
            // 260dp before its own 8dp side padding.
            Column(
                modifier = Modifier
                    .width(configuration.screenWidthDp.dp - 100.dp)
                    .padding(start = 8.dp, end = 8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = textFromDocumentState(docState),
                    modifier = Modifier.fillMaxWidth(),
                    style = TextStyle(
                        color =
                            when (docState) {
                                // Only STATE_PREPARED shows in blue. Every other state, whatever
                                // it is, falls to orange.
                                DocumentState.STATE_PREPARED -> Mig24Blue
                                else -> Mig24Orange
                            },
                        fontSize = 12.sp,
                        fontFamily = FontFamily.SansSerif,
                        fontWeight = FontWeight(400),
                        textAlign = TextAlign.Left
                    )
                )

                // The date line may be null when conversion yields no value. Name and description
                // are passed through unchanged the same way.
                CommonScreenText(
                    text = chooseDocEntityDate(entity),
                    size = 12,
                    weight = 500,
                    modifier = Modifier
                        .fillMaxWidth()
                )

                CommonScreenText(
                    text = entity.docName,
                    size = 16,
                    weight = 400,
                    modifier = Modifier
                        .fillMaxWidth()
                )

                CommonScreenText(
                    text = entity.docDescription,
                    size = 14,
                    weight = 400,
                    modifier = Modifier
                        .fillMaxWidth()

                )

            }
        }
    }
    // Дополнительный слой отступа
    Spacer(
        modifier = Modifier
            .height(4.dp))
}

/**
 * The function is marked Composable because vectorResource must be called during composition. A
 * null docType, or any value not matching the four listed types, gives null, and the card then
 * omits its logo.
 */
@Composable
fun selectGridLogoFromDoctype(docType: Int?): ImageVector? {
    return when (docType) {
        DocumentType.SYSTEM_TYPE_EDO.value -> ImageVector.vectorResource(R.drawable.edo_grid_logo)

        DocumentType.SYSTEM_TYPE_SVED.value -> ImageVector.vectorResource(R.drawable.sved_grid_logo)

        DocumentType.SYSTEM_TYPE_MCHD.value -> ImageVector.vectorResource(R.drawable.mchd_grid_logo)

        DocumentType.SYSTEM_TYPE_MIG24.value -> ImageVector.vectorResource(R.drawable.mig24_grid_logo)

        else -> null
    }
}
