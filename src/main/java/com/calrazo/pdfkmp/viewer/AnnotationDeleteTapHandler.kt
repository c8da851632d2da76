/*
 * Handles taps on a page: the tap is converted from pixels to page points, hit-tested against the
 * page's annotations, and any hit is reported by its stored index.
 */
package com.calrazo.pdfkmp.viewer

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Density

internal class AnnotationDeleteTapHandler(
    private val density: Density,
    private val scaleX: Float,
    private val scaleY: Float,
    private val annotations: List<IndexedValue<PdfViewerAnnotation>>,
    private val pageIndex: Int,
    private val onAnnotationDeleted: ((Int) -> Unit)?,
) {
    suspend operator fun invoke(scope: PointerInputScope) {
        scope.detectTapGestures(
            onTap = { tapOffset -> handleTap(tapOffset) },
        )
    }

    private fun handleTap(tapOffset: Offset) {
        with(density) {
            // Pixels become dp, and dividing by the scale gives points: 300 px at density 2 is 150
            // dp, and over scaleX 1.5 that is 100 points.
            val xPts = tapOffset.x.toDp().value / scaleX
            val yPts = tapOffset.y.toDp().value / scaleY
            val hitIdx = hitTestAnnotation(annotations.map { it.value }, pageIndex, xPts, yPts)
            if (hitIdx >= 0) {
                // hitIdx is a position in this list, but the callback gets the index stored in
                // that IndexedValue.
                val originalIndex = annotations[hitIdx].index
                onAnnotationDeleted?.invoke(originalIndex)
            }
        }
    }
}
