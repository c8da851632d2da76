/*
 * Keeps rendered page images in a snapshot-state map keyed by page, density bucket and colour
 * inversion. renderAndCache fills the map: it renders off the UI thread and skips keys already
 * present. imageFor lets a page show an image of another density until the matching one arrives.
 * retain lets a caller drop entries that fall outside what it wants kept. buildPrefetchOrder gives
 * the order in which a range of pages is worth rendering.
 */
package com.calrazo.pdfkmp.viewer

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Page images by [PdfPageCacheKey]. It is held in snapshot state, so it is safe when several
 * coroutines use it, and a page drawn from it is shown again once its image arrives.
 */
internal class PdfBitmapCache {
    private val images = mutableStateMapOf<PdfPageCacheKey, ImageBitmap>()

    /**
     * Looks up the exact key only, without the density fallback.
     */
    operator fun get(key: PdfPageCacheKey): ImageBitmap? = images[key]

    operator fun set(key: PdfPageCacheKey, image: ImageBitmap) {
        images[key] = image
    }

    /** The page's image at [key]'s density, else the one cached at another density. */
    fun imageFor(key: PdfPageCacheKey): ImageBitmap? =
        images[key] ?: images.entries.firstOrNull { it.key.index == key.index && it.key.invert == key.invert }?.value

    /** Drops every image whose key [keep] refuses. */
    fun retain(keep: (PdfPageCacheKey) -> Boolean) {
        images.keys.retainAll(keep)
    }

    fun clear() = images.clear()
}

/** Renders page [pageIndex] off the UI thread and caches it, unless the cache holds it already. */
internal suspend fun renderAndCache(
    renderer: PdfPageRenderer,
    cache: PdfBitmapCache,
    pageIndex: Int,
    effectiveDensity: Float,
    invertColors: Boolean,
) {
    // The density is reduced to a bucket, so small changes in zoom reuse the same cached image.
    val key = PdfPageCacheKey(pageIndex, PdfPageCacheKey.bucketOf(effectiveDensity), invertColors)
    // Only an exact key counts. An image at another bucket does not stop a new render.
    if (cache[key] != null) return
    cache[key] = withContext(Dispatchers.Default) {
        // The render runs on Dispatchers.Default, but the result is stored only after withContext
        // returns to the caller's context.
        val image = renderer.renderPage(pageIndex, effectiveDensity)
        (if (invertColors) invertRgb(image) else image).toComposeImageBitmap()
    }
}

/** Each page of [rangeStart]..[rangeEnd] once: [visibleAnchor] first, then the nearest first, ahead before behind. */
internal fun buildPrefetchOrder(visibleAnchor: Int, rangeStart: Int, rangeEnd: Int): List<Int> =
    (rangeStart..rangeEnd).sortedWith(compareBy({ abs(it - visibleAnchor) }, { it < visibleAnchor }))
