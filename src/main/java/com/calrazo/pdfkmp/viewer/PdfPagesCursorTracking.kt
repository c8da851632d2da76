/*
 * Keeps lastCursor set to the latest pointer position; the loop never returns and ends only when
 * the enclosing pointer-input coroutine is cancelled.
 */
package com.calrazo.pdfkmp.viewer

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.trackPdfPagesCursor(
    lastCursor: MutableState<Offset>,
) {
    awaitPointerEventScope {
        while (true) {
            // Initial pass sees each event before child handlers, and nothing is consumed here.
            val event = awaitPointerEvent(PointerEventPass.Initial)
            event.changes.lastOrNull()?.let { change ->
                lastCursor.value = change.position
            }
        }
    }
}
