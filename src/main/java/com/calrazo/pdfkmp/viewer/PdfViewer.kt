/*
 * Builds the viewer screen in two layers. The top level opens the document whenever the bytes or
 * password change. It tracks loading, error and renderer in states and shows a spinner, a message
 * or the pages. PdfPages lays pages out in rows of a lazy list inside a horizontal scroll, both
 * widened by the zoom. It renders and prefetches page images into the shared cache at the density
 * the visible page needs. PdfPage sizes one page from its point size and draws its image,
 * highlights and the rectangle being dragged. It also places click targets over its links.
 */
package com.calrazo.pdfkmp.viewer

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.coroutines.cancellation.CancellationException
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shows the PDF document [bytes], opened with [password], as a scrolling list of pages under a
 * title bar with share and print buttons, with floating share and save buttons over the pages.
 *
 * Errors while opening show a message in place of the pages and reach [onDocumentError].
 * [annotations] are drawn on their pages; with [onAnnotationCreated] a drag on a page reports a new
 * highlight, with [onAnnotationDeleted] a tap on a highlight reports its index in [annotations].
 * A click on a link calls [urlLauncher], by default the system browser.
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
    title: String = "",
    titleOverflow: PdfTopBarTitleOverflow = PdfTopBarTitleOverflow.Ellipsis,
    fileName: String = "document.pdf",
    annotations: List<PdfViewerAnnotation> = emptyList(),
    onAnnotationCreated: ((PdfViewerAnnotation) -> Unit)? = null,
    onAnnotationDeleted: ((Int) -> Unit)? = null,
    urlLauncher: PdfUrlLauncher? = null,
) {
    // These three states, the cache and the scope outlive each load. Only the DisposableEffect
    // below resets and refills them.
    val rendererState = remember { mutableStateOf<PdfPageRenderer?>(null) }
    val openErrorState = remember { mutableStateOf<PdfViewerError?>(null) }
    val loadingState = remember { mutableStateOf(true) }
    val cache = remember { PdfBitmapCache() }
    val scope = rememberCoroutineScope()
    // Keyed on the bytes and password. New bytes or a new password dispose the running load and
    // start a fresh one.
    DisposableEffect(bytes, password) {
        // Shared by the loader and the disposal set up below, so whatever renderer this load
        // opened stays reachable from both.
        val openedRenderer = Ref.ObjectRef<PdfPageRenderer?>()
        // Cleared first, so an old error does not show while the new load runs.
        setOpenError(openErrorState, null)
        setLoading(loadingState, true)
        val loader = PdfDocumentLoader(
            bytes, password, openedRenderer, onDocumentError, rendererState, openErrorState, loadingState,
        )
        // On the UI thread, so the states are written where they are read.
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
    val share = rememberPdfShareAction()
    val print = rememberPdfPrintAction()
    val uriHandler = LocalUriHandler.current
    // Rebuilt on each recomposition, so pages always see the current annotations and callbacks.
    val pageInput = PdfPageInput(
        annotations, onAnnotationCreated, onAnnotationDeleted,
        urlLauncher ?: PdfUrlLauncher { url -> runCatching { uriHandler.openUri(url) } },
    )
    Column(modifier) {
        Row(
            Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surfaceVariant).padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            val titleModifier = Modifier.weight(1f)
            // A marquee scrolls a long title. Otherwise the title is cut with an ellipsis on its
            // single line.
            if (titleOverflow == PdfTopBarTitleOverflow.Marquee) {
                Text(title, titleModifier.basicMarquee(), maxLines = 1)
            } else {
                Text(title, titleModifier, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            IconButton(onClick = { share(bytes, fileName) }, content = ComposableSingletonsPdfViewer.shareIcon)
            TextButton(onClick = { print(bytes, fileName) }) { Text("Print") }
        }
        Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
            // Order matters. The error is checked before the renderer because a document with no
            // pages gets CannotOpen while a renderer is still set, and the message must win.
            when {
                loadingState.value -> CircularProgressIndicator()
                error != null -> Text(
                    when (error) {
                        PdfViewerError.PasswordRequired -> "This PDF needs a password."
                        PdfViewerError.CannotOpen -> "This PDF cannot be opened."
                        PdfViewerError.LoadFailed -> "This PDF failed to load."
                    },
                )
                renderer != null -> {
                    PdfPages(renderer, pageLayout, cacheStrategy, invertColors, zoomEnabled, maxZoom, cache, pageInput)
                    PdfFabs(bytes, fileName, Modifier.align(Alignment.BottomEnd))
                }
            }
        }
    }
}

/** What a page does with the pointer: highlights drawn, created and deleted, and links opened. */
private class PdfPageInput(
    val annotations: List<PdfViewerAnnotation>,
    val onAnnotationCreated: ((PdfViewerAnnotation) -> Unit)?,
    val onAnnotationDeleted: ((Int) -> Unit)?,
    val urlLauncher: PdfUrlLauncher,
)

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
    pageInput: PdfPageInput,
) {
    /**
     * Each row lists the pages shown side by side. Single gives one page per row, and TwoPageBook
     * takes its rows from bookPagePairs.
     */
    val rows = remember(renderer, pageLayout) {
        if (pageLayout == PdfPageLayout.TwoPageBook) bookPagePairs(renderer.pageCount)
        else List(renderer.pageCount) { listOf(it) }
    }
    /**
     * Sizes in points, read once per renderer and used for every layout pass.
     */
    val pageSizes = remember(renderer) { List(renderer.pageCount) { renderer.pageSize(it) } }
    val listState = rememberLazyListState()
    val horizontalScrollState = rememberScrollState()
    /**
     * A zoom of 1 makes a row as wide as the viewer. applyZoom keeps the zoom between 1 and
     * maxZoom.
     */
    val zoom = remember { Animatable(1f) }
    val scope = rememberCoroutineScope()
    val windowInfo = LocalWindowInfo.current
    val density = LocalDensity.current
    val lastCursor = remember { mutableStateOf(Offset.Zero) }
    val indicatorVisible = remember { mutableStateOf(false) }
    /**
     * The collector receives each change in whether the list is scrolling and drives the page
     * indicator from it.
     */
    LaunchedEffect(listState) {
        snapshotFlow { listState.isScrollInProgress }.collect(PageIndicatorVisibilityCollector(indicatorVisible))
    }
    /**
     * Remembered on zoomEnabled and maxZoom, so a change produces a new handler, and the
     * pointerInput keyed on it restarts.
     */
    val zoomHandler = remember(zoomEnabled, maxZoom) {
        ZoomPointerInputHandler(zoomEnabled, windowInfo, zoom, maxZoom, horizontalScrollState, listState, scope)
    }

    BoxWithConstraints(
        Modifier.fillMaxSize()
            .pointerInput(zoomHandler, zoomHandler)
            .pointerInput(zoomEnabled, maxZoom) {
                // With zoom off, no transform detector is installed, so a drag reaches the lazy
                // list and scrolls it.
                if (!zoomEnabled) return@pointerInput
                detectTransformGestures { centroid, pan, gestureZoom, _ ->
                    applyZoom(zoom, maxZoom, horizontalScrollState, listState, scope, zoom.value * gestureZoom, centroid.x, centroid.y)
                    scope.launch {
                        // The pan moves both the list and the horizontal scroll in one coroutine,
                        // after the zoom is applied.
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
        // The first page of the first visible row sets the density and the indicator. If rows is
        // empty, page 0 is used.
        val anchor = rows.getOrNull(visibleRow)?.firstOrNull() ?: 0
        // Pixels per PDF point as the visible page is shown.
        val effectiveDensity = density.density * pageWidth.value / pageSizes[anchor].first
        // Prefetching is keyed on the bucket, not the exact density, so it restarts only when a
        // zoom change crosses into another bucket.
        val bucket = PdfPageCacheKey.bucketOf(effectiveDensity)
        DisposableEffect(renderer, rows, cacheStrategy, visibleRow, bucket, invertColors) {
            val prefetcher = PageRowPrefetcher(rows, cacheStrategy, renderer, cache, effectiveDensity, invertColors)
            // The prefetcher runs from the visible row. Scrolling to another row, or any other key
            // change, cancels it and starts a new one.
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
                        // imageFor may return an image of another density. The page stretches it
                        // to its size until the image for the current bucket is cached.
                        PdfPage(renderer, pageIndex, pageSizes[pageIndex], pageWidth, cache.imageFor(PdfPageCacheKey(pageIndex, bucket, invertColors)), invertColors, pageInput)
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

/** One page, [pageWidth] wide: its image, its highlights and the rectangle being dragged, and its links. */
@Composable
private fun PdfPage(
    renderer: PdfPageRenderer,
    pageIndex: Int,
    sizePoints: Pair<Float, Float>,
    pageWidth: Dp,
    image: ImageBitmap?,
    invertColors: Boolean,
    input: PdfPageInput,
) {
    val (widthPoints, heightPoints) = sizePoints
    // Dp per PDF point.
    val scale = pageWidth.value / widthPoints
    val density = LocalDensity.current
    val dragStart = remember { mutableStateOf<Offset?>(null) }
    val dragCurrent = remember { mutableStateOf<Offset?>(null) }
    // withIndex comes before the filter, so each kept annotation retains its index in the full
    // list, which is what onAnnotationDeleted reports.
    val pageAnnotations = input.annotations.withIndex().filter { it.value.pageIndex == pageIndex }
    // Links start as an empty list and appear once read. They are read again when the renderer or
    // page changes.
    val links by produceState(emptyList<PdfPageLink>(), renderer, pageIndex) {
        // Read off the UI thread, set on it, like the cache.
        withContext(Dispatchers.Main) { value = withContext(Dispatchers.IO) { renderer.links(pageIndex) } }
    }
    // Handlers are added only for the callbacks that were given, so a viewer without them leaves
    // pointer events to the list and the links.
    var pointer: Modifier = Modifier
    input.onAnnotationCreated?.let { onCreated ->
        pointer = pointer.pointerInput(pageIndex, scale, onCreated) {
            AnnotationDragHandler(dragStart, dragCurrent, density, scale, scale, pageIndex, widthPoints, heightPoints, onCreated)(this)
        }
    }
    input.onAnnotationDeleted?.let { onDeleted ->
        pointer = pointer.pointerInput(pageAnnotations, scale, onDeleted) {
            AnnotationDeleteTapHandler(density, scale, scale, pageAnnotations, pageIndex, onDeleted)(this)
        }
    }
    Box(
        Modifier.size(pageWidth, pageWidth * (heightPoints / widthPoints))
            .background(if (invertColors) Color.Black else Color.White)
            .then(pointer)
            .drawWithContent {
                drawContent()
                // Drawing works in pixels: dp per point times px per dp. Example: 2 dp per point
                // at 2 px per dp gives 4 px per point.
                val pxPerPoint = scale * density.density
                for ((_, a) in pageAnnotations) {
                    drawRect(a.color, Offset(a.x, a.y) * pxPerPoint, Size(a.width, a.height) * pxPerPoint)
                }
                val start = dragStart.value
                val end = dragCurrent.value
                // The live rectangle uses the raw pointer offsets in pixels. min and abs keep it
                // valid when the drag runs up or left of its start.
                if (start != null && end != null) {
                    drawRect(
                        PdfViewerAnnotation.DefaultHighlightColor,
                        Offset(minOf(start.x, end.x), minOf(start.y, end.y)),
                        Size(abs(end.x - start.x), abs(end.y - start.y)),
                    )
                }
            },
    ) {
        if (image != null) {
            // The content description "Page n" counts from 1. The page's image exists only once
            // something is cached for this page.
            Image(image, "Page ${pageIndex + 1}", Modifier.fillMaxSize(), contentScale = ContentScale.FillBounds)
        }
        for (link in links) {
            // Each link becomes a clickable box laid over the image, with its point rectangle
            // converted to dp by scale.
            Box(
                Modifier.offset((link.x * scale).dp, (link.y * scale).dp)
                    .size((link.width * scale).dp, (link.height * scale).dp)
                    .clickable(onClickLabel = link.url) { input.urlLauncher(link.url) },
            )
        }
    }
}
