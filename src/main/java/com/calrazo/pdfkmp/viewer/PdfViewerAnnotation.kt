package com.calrazo.pdfkmp.viewer

import androidx.compose.ui.graphics.Color

/**
 * Highlight annotation on a PDF page.
 *
 * Coordinates are in PDF points, with the origin at the top-left of the page.
 *
 * Creation from a drag gesture: see [buildAnnotationFromDrag].
 */
data class PdfViewerAnnotation(
    /** Zero-based page index the annotation belongs to. */
    val pageIndex: Int,
    /** X of the rect's upper-left corner in PDF points (top-left origin). */
    val x: Float,
    /** Y of the rect's upper-left corner in PDF points (top-left origin). */
    val y: Float,
    /** Annotation width in PDF points. */
    val width: Float,
    /** Annotation height in PDF points. */
    val height: Float,
    /** Highlight color. Default is semi-transparent yellow. */
    val color: Color = DefaultHighlightColor,
) {
    /**
     * Color(Long) reads 0xAARRGGBB, so alpha 0x66 is 102/255 ≈ 0.4. buildAnnotationFromDrag uses
     * the same default.
     */
    companion object {
        /** Default highlight color (light yellow, alpha ~0.4). */
        val DefaultHighlightColor: Color = Color(0x66FFE57F)
    }
}
