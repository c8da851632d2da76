/*
 * Returns an inverted ARGB copy of an image, converting other image types to ARGB first so the
 * filter gets an alpha band.
 */
package com.calrazo.pdfkmp.viewer

import java.awt.image.BufferedImage
import java.awt.image.RescaleOp

// Inverts the RGB channels (255 - value), leaving alpha untouched.
fun invertRgb(source: BufferedImage): BufferedImage {
    val dest = BufferedImage(source.width, source.height, BufferedImage.TYPE_INT_ARGB)
    // Three factors match only the colour bands, so alpha keeps its value, and 200 becomes 55.
    val scaleFactors = floatArrayOf(-1f, -1f, -1f)
    val offsets = floatArrayOf(255f, 255f, 255f)
    val rescaleOp = RescaleOp(scaleFactors, offsets, null)
    rescaleOp.filter(source.toArgb(), dest)
    return dest
}

private fun BufferedImage.toArgb(): BufferedImage {
    // An ARGB source is used directly, not copied.
    if (type == BufferedImage.TYPE_INT_ARGB) return this
    val argb = BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
    val g = argb.createGraphics()
    g.drawImage(this, 0, 0, null)
    g.dispose()
    return argb
}
