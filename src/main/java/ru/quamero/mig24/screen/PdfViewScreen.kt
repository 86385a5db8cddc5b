/*
 * Fetches the record of the document the activity has selected, downloads the PDF its link points
 * to into one cache file, draws every page into a bitmap and shows the bitmaps in a scrolling
 * column between the shared header and footer. All of the loading runs in one LaunchedEffect: the
 * repository read and the download run on the IO dispatcher and the rendering on the Default
 * dispatcher. Two state values drive the UI. The progress bar shows while neither pages nor
 * errorText is set, and any exception along the way ends in errorText.
 */
package ru.quamero.mig24.screen

import android.graphics.Bitmap
import android.graphics.Color as AndroidColor
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.quamero.mig24.MainActivity
import ru.quamero.mig24.connector.HttpConnector
import ru.quamero.mig24.ui.theme.Mig24Blue
import ru.quamero.mig24.ui.theme.Mig24Orange
import ru.quamero.mig24.utility.ApplicationState
import java.io.File

private const val TAG = "PdfViewScreen"

/**
 * Downloads the selected document's PDF into the cache folder and shows every page rendered by
 * the platform's PdfRenderer, one under the other. A failed download or an unreadable file shows
 * the error text instead.
 */
@Composable
fun PdfViewScreen(activity: MainActivity) {
    val configuration = LocalConfiguration.current
    // These two heights size the header and footer. They are also subtracted from the screen
    // height for the scrolling column, so the column's height and the bars' heights stay in step
    // when either value changes.
    val headerHeight = 66.dp
    val footerHeight = 60.dp

    // null while the download runs; an empty list when the renderer found no pages.
    var pages by remember { mutableStateOf<List<ImageBitmap>?>(null) }
    // Set only when loading fails. The progress bar runs only while both this and pages are null.
    var errorText by remember { mutableStateOf<String?>(null) }

    // If the key changes while the screen is shown, the running load is cancelled and started
    // again. pages and errorText are not cleared then, so the earlier result stays visible until
    // the new one is assigned.
    LaunchedEffect(activity.selectedDocument) {
        try {
            val document = withContext(Dispatchers.IO) {
                activity.appRepo.getDocument(activity.selectedDocument)
            }
            // A missing record and a record without docUrl both stop here with a fixed message,
            // before any download.
            val docUrl = document?.docUrl
            if (docUrl == null) {
                errorText = "Нет ссылки на документ"
                return@LaunchedEffect
            }
            val file = withContext(Dispatchers.IO) {
                // Every document is written to the same cache file, so each download replaces the
                // previous one.
                downloadPdf(docUrl, File(activity.cacheDir, "document.pdf"))
            }
            // Rendering is CPU work, so it runs on Default rather than IO. The whole list is
            // assigned at once, so the UI shows either no pages or all of them.
            pages = withContext(Dispatchers.Default) {
                renderPdfPages(file)
            }
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
            errorText = e.message ?: e.toString()
        }
    }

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
            CommonScreenHeader(
                activity,
                "Просмотр PDF",
                ApplicationState.DOCUMENT_SCREEN,
                Modifier.height(headerHeight),
                null
            )
            CommonProgressBar(pages == null && errorText == null, Mig24Orange, Mig24Blue)

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(configuration.screenHeightDp.dp - (headerHeight + footerHeight + 4.dp))
                    .padding(start = 8.dp, end = 8.dp)
                    .verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Copied into a local val so that the null check smart-casts; a delegated state
                // property cannot be smart-cast.
                val error = errorText
                if (error != null) {
                    Spacer(modifier = Modifier.height(16.dp))
                    CommonScreenText(error, 16, 400, Modifier.fillMaxWidth())
                }
                // An empty list draws nothing here. Because pages is no longer null, the progress
                // bar is gone as well. Page numbers in the descriptions start at 1.
                pages?.forEachIndexed { index, page ->
                    Spacer(modifier = Modifier.height(8.dp))
                    // FillWidth scales each bitmap to the column width and keeps its aspect ratio,
                    // so the doubled resolution is shrunk on narrow screens.
                    Image(
                        bitmap = page,
                        contentDescription = "Страница ${index + 1}",
                        modifier = Modifier.fillMaxWidth(),
                        contentScale = ContentScale.FillWidth
                    )
                }
            }
        }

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

/**
 * Any answer but 200 is an error carrying the status, so the screen shows it.
 */
private suspend fun downloadPdf(url: String, file: File): File {
    // A new connector is made for each download and closed in finally, whether the request
    // succeeds, returns a bad status or throws.
    val connector = HttpConnector()
    try {
        val response = connector.getHttpClient().get(url)
        if (response.status != HttpStatusCode.OK) {
            throw IllegalStateException("Ошибка загрузки документа: ${response.status}")
        }
        // The whole body is read into memory and then written, replacing any earlier contents of
        // the file.
        file.writeBytes(response.body<ByteArray>())
        return file
    } finally {
        connector.closeConnector()
    }
}

/**
 * Pages are drawn at twice their size in points on white, since a PDF page may be transparent.
 */
private fun renderPdfPages(file: File): List<ImageBitmap> {
    val pages = mutableListOf<ImageBitmap>()
    // use closes the page, the renderer and the descriptor even when rendering throws. The bitmaps
    // are separate objects from the page, so they remain valid in the list.
    ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).use { descriptor ->
        PdfRenderer(descriptor).use { renderer ->
            for (index in 0 until renderer.pageCount) {
                // Each page is closed before the next one opens, because PdfRenderer allows only
                // one open page at a time. Example: an A4 page of 595 × 842 points gives a 1190 ×
                // 1684 ARGB_8888 bitmap of about 8 MB.
                renderer.openPage(index).use { page ->
                    val bitmap = Bitmap.createBitmap(
                        page.width * 2,
                        page.height * 2,
                        Bitmap.Config.ARGB_8888
                    )
                    bitmap.eraseColor(AndroidColor.WHITE)
                    // With no clip and no transform, the whole page is scaled to fill the bitmap.
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                    pages.add(bitmap.asImageBitmap())
                }
            }
        }
    }
    return pages
}
