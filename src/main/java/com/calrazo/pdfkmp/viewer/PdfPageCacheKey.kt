package com.calrazo.pdfkmp.viewer

import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Key for the page bitmap cache: page index, quantized screen density, and display invert.
 */
internal data class PdfPageCacheKey(
    val index: Int,
    val densityBucket: Int,
    val invert: Boolean,
) {
    /**
     * Densities in the same quarter step share a bucket: 2.6 × 4 = 10.4 gives 10. Below 0.125,
     * rounding gives 0, which is raised to 1.
     */
    companion object {
        /** Quantizes [density] into quarter steps, never below 1. */
        fun bucketOf(density: Float): Int = max(1, (density * 4f).roundToInt())
    }
}
