package com.calrazo.pdfkmp.viewer

/**
 * Controls which pages around the visible page are prefetched (rendered ahead) in [PdfViewer].
 *
 * Default is [Auto]: a small window around the current page whose shape depends on the
 * total page count.
 */
sealed interface PdfPageCacheStrategy {
    /** Pages before and after the current page, chosen by [autoPrefetchWindow]. */
    object Auto : PdfPageCacheStrategy

    /**
     * Prefetch [pagesBefore] pages before and [pagesAfter] pages after the current page.
     *
     * @param pagesBefore must be non-negative
     * @param pagesAfter must be non-negative
     */
    class Window(val pagesBefore: Int, val pagesAfter: Int) : PdfPageCacheStrategy {
        /**
         * Checked once at construction, so window() hands these values out without further checks.
         */
        init {
            require(pagesBefore >= 0) { "pagesBefore must be non-negative, was $pagesBefore" }
            require(pagesAfter >= 0) { "pagesAfter must be non-negative, was $pagesAfter" }
        }
    }

    /**
     * All pages may be rendered and stay in the cache (high memory/CPU use).
     */
    object All : PdfPageCacheStrategy

    /**
     * Read only by autoPrefetchWindow. Both Auto windows cover six neighbouring pages.
     */
    companion object {
        /** Used for [Auto] when the page count is at or below [LARGE_DOCUMENT_THRESHOLD]. */
        const val DEFAULT_PAGES_BEFORE: Int = 3
        const val DEFAULT_PAGES_AFTER: Int = 3

        /** Documents with more than this many pages use a slightly asymmetric [Auto] window. */
        const val LARGE_DOCUMENT_THRESHOLD: Int = 200

        /** Larger documents: one page less behind and one page more ahead than the default. */
        const val LARGE_DOCUMENT_PAGES_BEFORE: Int = 2
        /**
         * 2 + 4 keeps the same six-page total as 3 + 3. Large documents shift one page of prefetch
         * from behind to ahead.
         */
        const val LARGE_DOCUMENT_PAGES_AFTER: Int = 4
    }
}
