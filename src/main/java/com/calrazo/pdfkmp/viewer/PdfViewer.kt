package com.calrazo.pdfkmp.viewer

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.dp
import kotlin.coroutines.cancellation.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Shows the PDF document [bytes], opened with [password], as a scrolling list of pages.
 *
 * Errors while opening show a message in place of the pages and reach [onDocumentError].
 */
@Composable
fun PdfViewer(
    bytes: ByteArray,
    modifier: Modifier = Modifier,
    password: String = "",
    pageLayout: PdfPageLayout = PdfPageLayout.Single,
    cacheStrategy: PdfPageCacheStrategy = PdfPageCacheStrategy.Auto,
    invertColors: Boolean = false,
    zoomEnabled: Boolean = true,
    maxZoom: Float = 4f,
    onDocumentError: ((PdfViewerError) -> Unit)? = null,
) {
    val rendererState = remember { mutableStateOf<PdfPageRenderer?>(null) }
    val openErrorState = remember { mutableStateOf<PdfViewerError?>(null) }
    val loadingState = remember { mutableStateOf(true) }
    val cache = remember { PdfBitmapCache() }
    val scope = rememberCoroutineScope()
    DisposableEffect(bytes, password) {
        val openedRenderer = Ref.ObjectRef<PdfPageRenderer?>()
        setOpenError(openErrorState, null)
        setLoading(loadingState, true)
        val loader = PdfDocumentLoader(
            bytes, password, openedRenderer, onDocumentError, rendererState, openErrorState, loadingState,
        )
        // On the UI thread, so the states and the cache are written where the pages read them.
        val job = scope.launch(Dispatchers.Main) {
            try {
                loader.load()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                setOpenError(openErrorState, PdfViewerError.LoadFailed)
                setLoading(loadingState, false)
                onDocumentError?.invoke(PdfViewerError.LoadFailed)
            }
        }
        PdfViewerDisposableEffect(job, openedRenderer, scope, rendererState, cache)
    }

    val renderer = rendererState.value
    val error = openErrorState.value
    Box(modifier, contentAlignment = Alignment.Center) {
        when {
            loadingState.value -> CircularProgressIndicator()
            error != null -> Text(
                when (error) {
                    PdfViewerError.PasswordRequired -> "This PDF needs a password."
                    PdfViewerError.CannotOpen -> "This PDF cannot be opened."
                    PdfViewerError.LoadFailed -> "This PDF failed to load."
                },
            )
            renderer != null -> PdfPages(renderer, pageLayout, cacheStrategy, invertColors, zoomEnabled, maxZoom, cache)
        }
    }
}

/** The pages in a lazy list, each row as wide as the viewer times the zoom. */
@Composable
private fun PdfPages(
    renderer: PdfPageRenderer,
    pageLayout: PdfPageLayout,
    cacheStrategy: PdfPageCacheStrategy,
    invertColors: Boolean,
    zoomEnabled: Boolean,
    maxZoom: Float,
    cache: PdfBitmapCache,
) {
    val rows = remember(renderer, pageLayout) {
        if (pageLayout == PdfPageLayout.TwoPageBook) bookPagePairs(renderer.pageCount)
        else List(renderer.pageCount) { listOf(it) }
    }
    val pageSizes = remember(renderer) { List(renderer.pageCount) { renderer.pageSize(it) } }
    val listState = rememberLazyListState()
    val horizontalScrollState = rememberScrollState()
    val zoom = remember { Animatable(1f) }
    val scope = rememberCoroutineScope()
    val windowInfo = LocalWindowInfo.current
    val density = LocalDensity.current
    val lastCursor = remember { mutableStateOf(Offset.Zero) }
    val indicatorVisible = remember { mutableStateOf(false) }
    LaunchedEffect(listState) {
        snapshotFlow { listState.isScrollInProgress }.collect(PageIndicatorVisibilityCollector(indicatorVisible))
    }
    val zoomHandler = remember(zoomEnabled, maxZoom) {
        ZoomPointerInputHandler(zoomEnabled, windowInfo, zoom, maxZoom, horizontalScrollState, listState, scope)
    }

    BoxWithConstraints(
        Modifier.fillMaxSize()
            .pointerInput(zoomHandler, zoomHandler)
            .pointerInput(zoomEnabled, maxZoom) {
                if (!zoomEnabled) return@pointerInput
                detectTransformGestures { centroid, pan, gestureZoom, _ ->
                    applyZoom(zoom, maxZoom, horizontalScrollState, listState, scope, zoom.value * gestureZoom, centroid.x, centroid.y)
                    scope.launch {
                        scrollListByPan(listState, pan)
                        scrollHorizontallyByPan(horizontalScrollState, pan)
                    }
                }
            }
            .pointerInput(Unit) { trackPdfPagesCursor(lastCursor) },
    ) {
        // A page of a Single row, or of a TwoPageBook spread, fills its share of the zoomed width.
        val pageWidth = maxWidth * zoom.value / (if (pageLayout == PdfPageLayout.TwoPageBook) 2 else 1)
        val visibleRow = listState.firstVisibleItemIndex
        val anchor = rows.getOrNull(visibleRow)?.firstOrNull() ?: 0
        // Pixels per PDF point as the visible page is shown.
        val effectiveDensity = density.density * pageWidth.value / pageSizes[anchor].first
        val bucket = PdfPageCacheKey.bucketOf(effectiveDensity)
        DisposableEffect(renderer, rows, cacheStrategy, visibleRow, bucket, invertColors) {
            val prefetcher = PageRowPrefetcher(rows, cacheStrategy, renderer, cache, effectiveDensity, invertColors)
            val job = scope.launch(Dispatchers.Main) { prefetcher(visibleRow) }
            PdfPagesDisposableEffect { job.cancel() }
        }

        LazyColumn(
            Modifier.fillMaxSize().horizontalScroll(horizontalScrollState).width(maxWidth * zoom.value),
            state = listState,
        ) {
            items(rows.size) { row ->
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
                    for (pageIndex in rows[row]) {
                        val (widthPoints, heightPoints) = pageSizes[pageIndex]
                        val image = cache.imageFor(PdfPageCacheKey(pageIndex, bucket, invertColors))
                        Box(
                            Modifier.size(pageWidth, pageWidth * (heightPoints / widthPoints))
                                .background(if (invertColors) Color.Black else Color.White),
                        ) {
                            if (image != null) {
                                Image(image, "Page ${pageIndex + 1}", Modifier.fillMaxSize(), contentScale = ContentScale.FillBounds)
                            }
                        }
                    }
                }
            }
        }

        if (indicatorVisible.value) {
            Text(
                "${anchor + 1} / ${renderer.pageCount}",
                Modifier.align(Alignment.TopCenter).padding(8.dp)
                    .background(Color(0xCC000000)).padding(horizontal = 8.dp, vertical = 4.dp),
                color = Color.White,
            )
        }
    }
}
