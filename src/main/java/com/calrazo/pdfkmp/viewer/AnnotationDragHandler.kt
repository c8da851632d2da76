/*
 * Turns a drag on a page into an annotation. While dragging, pointer positions are written into
 * the shared dragStart and dragCurrent states. When the drag ends, both corners are converted to
 * page points and passed to buildAnnotationFromDrag with the page size, and any result goes to
 * onAnnotationCreated. Both states are cleared on end and on cancel.
 */
package com.calrazo.pdfkmp.viewer

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Density

internal class AnnotationDragHandler(
    private val dragStart: MutableState<Offset?>,
    private val dragCurrent: MutableState<Offset?>,
    private val density: Density,
    private val scaleX: Float,
    private val scaleY: Float,
    private val pageIndex: Int,
    private val widthPoints: Float,
    private val heightPoints: Float,
    private val onAnnotationCreated: ((PdfViewerAnnotation) -> Unit)?,
) {
    suspend operator fun invoke(scope: PointerInputScope) {
        scope.detectDragGestures(
            onDragStart = { offset ->
                dragStart.value = offset
                dragCurrent.value = offset
            },
            onDragEnd = { finishDrag() },
            onDragCancel = {
                dragStart.value = null
                dragCurrent.value = null
            },
            onDrag = { change, _ ->
                change.consume()
                dragCurrent.value = change.position
            },
        )
    }

    private fun finishDrag() {
        val start = dragStart.value
        val end = dragCurrent.value
        if (start != null && end != null) {
            with(density) {
                // This is the same conversion as for taps: 200 px at density 2 is 100 dp, and over
                // scale 0.5 that is 200 points.
                val sxPts = start.x.toDp().value / scaleX
                val syPts = start.y.toDp().value / scaleY
                val exPts = end.x.toDp().value / scaleX
                val eyPts = end.y.toDp().value / scaleY
                val annotation =
                    buildAnnotationFromDrag(
                        pageIndex,
                        sxPts,
                        syPts,
                        exPts,
                        eyPts,
                        widthPoints,
                        heightPoints,
                    )
                if (annotation != null) {
                    onAnnotationCreated?.invoke(annotation)
                }
            }
        }
        // This reset runs whether or not an annotation was built.
        dragStart.value = null
        dragCurrent.value = null
    }
}
