/*
 * Jumps horizontal scroll to an absolute pixel offset without animation, clamped to the scroll
 * range.
 */
package com.calrazo.pdfkmp.viewer

import androidx.compose.foundation.ScrollState

internal suspend fun scrollHorizontallyTo(
    horizontalScrollState: ScrollState,
    targetScrollX: Int,
) {
    horizontalScrollState.scrollTo(targetScrollX)
}
