package com.calrazo.pdfkmp.viewer

/**
 * Page layout for the viewer: one page at a time, or a book-style spread where
 * cover (page 0) shows alone and the rest show two pages side by side.
 */
enum class PdfPageLayout {
    Single,
    /**
     * Spreads come from bookPagePairs: 5 pages give [0], [1,2], [3,4].
     */
    TwoPageBook,
}
