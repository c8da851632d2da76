package com.calrazo.pdfkmp.viewer

// Renders and caches the pages within the cache strategy's window around the visible row.
internal class PageRowPrefetcher(
    private val rows: List<List<Int>>,
    private val cacheStrategy: PdfPageCacheStrategy,
    private val renderer: PdfPageRenderer,
    private val cache: PdfBitmapCache,
    private val effectiveDensity: Float,
    private val invertColors: Boolean,
) {
    suspend operator fun invoke(visibleRow: Int) {
        // Anchor on the first page of the visible row, falling back to the row index.
        val visibleAnchor = rows.getOrNull(visibleRow)?.firstOrNull() ?: visibleRow

        // The window sizes depend on the total page count.
        val (behindCount, aheadCount) = cacheStrategy.window(renderer.pageCount)
        // Both ends are clamped to valid pages, e.g. anchor 8 with 3 ahead in a 10-page document
        // ends at page 9.
        val rangeStart = (visibleAnchor - behindCount).coerceAtLeast(0)
        val rangeEnd = (visibleAnchor + aheadCount).coerceAtMost(renderer.pageCount - 1)

        val order =
            buildPrefetchOrder(
                visibleAnchor,
                rangeStart,
                rangeEnd,
            )
        // Pages render one after another in the order given.
        for (pageIndex in order) {
            renderAndCache(
                renderer = renderer,
                cache = cache,
                pageIndex = pageIndex,
                effectiveDensity = effectiveDensity,
                invertColors = invertColors,
            )
        }
        // Pages outside the window, and images at another density or invert, leave the cache.
        val bucket = PdfPageCacheKey.bucketOf(effectiveDensity)
        cache.retain { it.index in rangeStart..rangeEnd && it.densityBucket == bucket && it.invert == invertColors }
    }
}
