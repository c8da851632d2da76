package com.calrazo.pdfkmp.viewer

/**
 * Behavior of the top bar title when it does not fit the available width.
 */
enum class PdfTopBarTitleOverflow {
    /** Display the title on a single line with an ellipsis (…). */
    Ellipsis,

    /** Scroll the title horizontally, like a marquee banner. */
    Marquee,
}
