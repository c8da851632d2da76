@file:JvmName("PdfViewerAnnotationKt")

package com.calrazo.pdfkmp.viewer

import androidx.compose.ui.graphics.Color

/**
 * Hit testing of [annotations] in page coordinates.
 *
 * Returns the index of the last annotation in the list whose rectangle on [pageIndex]
 * contains the point `(xPoints, yPoints)` (top-left origin, same as [PdfViewerAnnotation]),
 * or `-1` if none does. Annotations with a different [PdfViewerAnnotation.pageIndex]
 * are ignored.
 */
public fun hitTestAnnotation(
    annotations: List<PdfViewerAnnotation>,
    pageIndex: Int,
    xPoints: Float,
    yPoints: Float,
): Int {
    var last = -1
    // Scanning continues after a hit, so where rects overlap the latest in the list wins. An empty
    // list returns -1.
    annotations.forEachIndexed { index, a ->
        if (a.pageIndex != pageIndex) return@forEachIndexed
        // Edges are inclusive, so a point on the right or bottom border hits.
        val inX = xPoints >= a.x && xPoints <= a.x + a.width
        val inY = yPoints >= a.y && yPoints <= a.y + a.height
        if (inX && inY) last = index
    }
    return last
}

/**
 * Builds a [PdfViewerAnnotation] from the start and end points of a drag
 * in page coordinates (PDF points, top-left origin).
 *
 * The annotation rect is clamped to the page bounds
 * `0..pageWidth` x `0..pageHeight`, and its corners are normalized so
 * the rect does not depend on the drag direction.
 *
 * Returns `null` for degenerate rects (zero length in X or Y after clamping).
 */
public fun buildAnnotationFromDrag(
    pageIndex: Int,
    startX: Float,
    startY: Float,
    endX: Float,
    endY: Float,
    pageWidth: Float,
    pageHeight: Float,
    color: Color = PdfViewerAnnotation.DefaultHighlightColor,
): PdfViewerAnnotation? {
    // Ordering before clamping makes the rect direction-independent: (300,50) to (100,20) on a
    // 200-wide page gives x 100..200, y 20..50.
    val minX = minOf(startX, endX).coerceIn(0f, pageWidth)
    val minY = minOf(startY, endY).coerceIn(0f, pageHeight)
    val maxX = maxOf(startX, endX).coerceIn(0f, pageWidth)
    val maxY = maxOf(startY, endY).coerceIn(0f, pageHeight)
    val width = maxX - minX
    val height = maxY - minY
    // A tap without movement, or a drag wholly off the page, clamps to zero extent and yields
    // null.
    if (width <= 0f || height <= 0f) return null
    return PdfViewerAnnotation(
        pageIndex = pageIndex,
        x = minX,
        y = minY,
        width = width,
        height = height,
        color = color,
    )
}
