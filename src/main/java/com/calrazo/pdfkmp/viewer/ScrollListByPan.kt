/*
 * Scrolls the list by the pan's negated y, so a 40 px downward drag scrolls back 40 px.
 */
package com.calrazo.pdfkmp.viewer

import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.geometry.Offset

internal suspend fun scrollListByPan(
    listState: LazyListState,
    pan: Offset,
) {
    listState.scrollBy(-pan.y)
}
