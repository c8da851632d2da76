/*
 * Changes the zoom while keeping one viewer point over the same content. It clamps the target zoom
 * and takes its ratio to the current zoom. It derives from that ratio a vertical shift for the
 * lazy list and a new horizontal scroll value. Then it applies them in a coroutine: the zoom and
 * vertical shift first, and the horizontal scroll one frame later.
 */
package com.calrazo.pdfkmp.viewer

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.withFrameNanos
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

/**
 * Sets the zoom to [newZoom], clamped between 1 (a page as wide as the viewer) and [maxZoom], and
 * keeps the content under the focal point (viewer pixels) where it was.
 */
internal fun applyZoom(
    zoom: Animatable<Float, AnimationVector1D>,
    maxZoom: Float,
    horizontalScrollState: ScrollState,
    listState: LazyListState,
    scope: CoroutineScope,
    newZoom: Float,
    focalX: Float,
    focalY: Float,
) {
    val target = newZoom.coerceIn(1f, maxZoom)
    // A ratio of 2 means every page doubles in size.
    val ratio = target / zoom.value
    // When the clamped target equals the current zoom, for example a further pinch outwards at
    // maxZoom, nothing changes and no coroutine starts.
    if (ratio == 1f) return
    // Every row grows by the same ratio, so a point's distance from the first visible row's top
    // does too.
    val deltaY = (listState.firstVisibleItemScrollOffset + focalY) * (ratio - 1f)
    // Example: with a scroll of 0, focalX at 200 and a ratio of 2, the point is at 400 in the new
    // content, so scrolling to 400 - 200 = 200 keeps it under the focus.
    val targetScrollX = ((horizontalScrollState.value + focalX) * ratio - focalX).roundToInt()
    // Undispatched, so the zoom is set before the next event reads it.
    scope.launch(start = CoroutineStart.UNDISPATCHED) {
        snapZoomAndScroll(zoom, target, listState, deltaY)
        // The wider content is measured in the next frame; only then can it scroll that far.
        withFrameNanos { }
        scrollHorizontallyTo(horizontalScrollState, targetScrollX)
    }
}
