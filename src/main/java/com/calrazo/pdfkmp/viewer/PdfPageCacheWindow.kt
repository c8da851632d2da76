package com.calrazo.pdfkmp.viewer

/**
 * For [PdfPageCacheStrategy.Auto], returns (pagesBefore, pagesAfter) to use for a document
 * with [pageCount] total pages.
 */
internal fun autoPrefetchWindow(pageCount: Int): Pair<Int, Int> =
    if (pageCount > PdfPageCacheStrategy.LARGE_DOCUMENT_THRESHOLD) {
        // The test is strict: 200 pages still get 3/3, while 201 get 2/4.
        PdfPageCacheStrategy.LARGE_DOCUMENT_PAGES_BEFORE to PdfPageCacheStrategy.LARGE_DOCUMENT_PAGES_AFTER
    } else {
        // Zero or negative page counts also land here.
        PdfPageCacheStrategy.DEFAULT_PAGES_BEFORE to PdfPageCacheStrategy.DEFAULT_PAGES_AFTER
    }

/**
 * Resolves [this] strategy to (pagesBefore, pagesAfter) offsets for prefetch.
 */
internal fun PdfPageCacheStrategy.window(pageCount: Int): Pair<Int, Int> = when (this) {
    is PdfPageCacheStrategy.Auto -> autoPrefetchWindow(pageCount)
    is PdfPageCacheStrategy.Window -> pagesBefore to pagesAfter
    is PdfPageCacheStrategy.All -> pageCount to pageCount
}
