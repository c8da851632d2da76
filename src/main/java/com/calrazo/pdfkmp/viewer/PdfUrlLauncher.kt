package com.calrazo.pdfkmp.viewer

/**
 * Platform hook for opening a URL when a PDF link is clicked.
 */
fun interface PdfUrlLauncher {
    /**
     * Called with the clicked link's URL; a plain lambda can implement it.
     */
    operator fun invoke(url: String)
}
