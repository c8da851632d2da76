/*
 * Scrolls horizontally by the pan's x, negated so content follows the finger: pan.x = 30 scrolls
 * by -30.
 */
package com.calrazo.pdfkmp.viewer

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.ui.geometry.Offset

internal suspend fun scrollHorizontallyByPan(
    horizontalScrollState: ScrollState,
    pan: Offset,
) {
    horizontalScrollState.scrollBy(-pan.x)
}
