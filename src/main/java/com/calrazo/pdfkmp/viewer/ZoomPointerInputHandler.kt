/*
 * Turns desktop mouse-wheel scrolling with Ctrl or Meta held into zoom steps. Each step multiplies
 * the current zoom and passes it, with the pointer position as focal point, to applyZoom together
 * with the scroll and list states. Events are read in the Initial pass and consumed only when a
 * zoom happens.
 */
package com.calrazo.pdfkmp.viewer

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.isCtrlPressed
import androidx.compose.ui.input.pointer.isMetaPressed
import androidx.compose.ui.platform.WindowInfo
import kotlinx.coroutines.CoroutineScope

/**
 * Pointer input handler that enables zoom on Ctrl or Meta + scroll (desktop).
 */
internal class ZoomPointerInputHandler(
    private val zoomEnabled: Boolean,
    private val windowInfo: WindowInfo,
    private val zoom: Animatable<Float, AnimationVector1D>,
    private val maxZoom: Float,
    private val horizontalScrollState: ScrollState,
    private val listState: LazyListState,
    private val scope: CoroutineScope,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // When zoom is disabled, no events are read or consumed, so scrolling is left untouched.
        if (!zoomEnabled) {
            return
        }

        awaitPointerEventScope {
            while (true) {
                // The Initial pass sees each event before child elements do, letting this handler
                // take zoom scrolls first.
                val event = awaitPointerEvent(PointerEventPass.Initial)
                if (event.type != PointerEventType.Scroll) {
                    continue
                }

                // Only the first change's delta and position are used.
                val change = event.changes.firstOrNull() ?: continue
                val mods = event.keyboardModifiers
                // Ctrl or Meta counts if it is held either on the event itself or in the window's
                // current keyboard state.
                val isZoomModifier =
                    mods.isCtrlPressed || mods.isMetaPressed ||
                            windowInfo.keyboardModifiers.isCtrlPressed ||
                            windowInfo.keyboardModifiers.isMetaPressed

                if (!isZoomModifier) {
                    continue
                }

                val deltaY = change.scrollDelta.y
                // A zero vertical delta, such as a purely horizontal scroll, passes through
                // unconsumed.
                if (deltaY == 0f) {
                    continue
                }

                change.consume()
                // Wheel up (negative delta) zooms in by 1.12; wheel down multiplies by about
                // 1/1.12, so one step each way returns near the start: 1.0 → 1.12 → ~1.0.
                val factor = if (deltaY < 0f) 1.12f else 0.89285713f
                val targetZoom = zoom.value * factor
                applyZoom(
                    zoom = zoom,
                    maxZoom = maxZoom,
                    horizontalScrollState = horizontalScrollState,
                    listState = listState,
                    scope = scope,
                    newZoom = targetZoom,
                    focalX = change.position.x,
                    focalY = change.position.y
                )
            }
        }
    }
}
