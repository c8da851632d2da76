/*
 * Applies a zoom level instantly, then scrolls the list by deltaY in the same coroutine.
 */
package com.calrazo.pdfkmp.viewer

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.LazyListState

internal suspend fun snapZoomAndScroll(
    zoom: Animatable<Float, AnimationVector1D>,
    target: Float,
    listState: LazyListState,
    deltaY: Float,
) {
    zoom.snapTo(target)
    // Unlike the pan helpers, deltaY is not negated: positive values scroll toward later items.
    listState.scrollBy(deltaY)
}
