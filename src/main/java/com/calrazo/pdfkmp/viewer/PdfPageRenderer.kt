/*
 * Wraps an open PDFBox document. openPdfRenderer loads the bytes on the IO dispatcher and turns
 * PDFBox's exceptions into open results. The renderer then draws pages to images, reports page
 * sizes and gives each page's URL links. Links are converted from PDF's bottom-left origin into
 * the top-left point coordinates the viewer lays out. Rendering, link reading and closing all take
 * the same lock, so they never overlap.
 */
package com.calrazo.pdfkmp.viewer

import java.awt.image.BufferedImage
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink
import org.apache.pdfbox.rendering.PDFRenderer

/** A web link on a page: its rectangle in PDF points (top-left origin) and its URL. */
internal data class PdfPageLink(
    val x: Float,
    val y: Float,
    val width: Float,
    val height: Float,
    val url: String,
)

/**
 * An open PDF document on PDFBox. PDFBox's renderer is not safe for use from two threads at once,
 * so rendering and closing are serialised on one lock.
 */
class PdfPageRenderer internal constructor(private val document: PDDocument) {
    /**
     * One PDFRenderer serves the document for as long as this object lives.
     */
    private val renderer = PDFRenderer(document)
    private val lock = Any()

    /**
     * Read once, at construction.
     */
    val pageCount: Int = document.numberOfPages

    /** Renders page [pageIndex] at [density] pixels per PDF point. */
    internal fun renderPage(pageIndex: Int, density: Float): BufferedImage =
        synchronized(lock) { renderer.renderImage(pageIndex, density) }

    /** The page's (width, height) in PDF points, as it is shown (turned by its rotation). */
    internal fun pageSize(pageIndex: Int): Pair<Float, Float> {
        val page = document.getPage(pageIndex)
        val box = page.cropBox
        // A rotation of 90 or 270 swaps the sides. Example: a 200 × 400 crop box rotated 90 gives
        // (400, 200).
        return if (page.rotation % 180 == 0) box.width to box.height else box.height to box.width
    }

    /** The page's links that open a URL, in PDF points with a top-left origin. */
    internal fun links(pageIndex: Int): List<PdfPageLink> = synchronized(lock) {
        val page = document.getPage(pageIndex)
        val box = page.cropBox
        // Only link annotations whose action is a URI are kept. Links to other pages or with other
        // actions are dropped.
        page.annotations.filterIsInstance<PDAnnotationLink>().mapNotNull { link ->
            val uri = (link.action as? PDActionURI)?.uri ?: return@mapNotNull null
            val r = link.rectangle
            // PDF space grows upwards from the bottom-left corner; the viewer's grows down.
            PdfPageLink(r.lowerLeftX - box.lowerLeftX, box.upperRightY - r.upperRightY, r.width, r.height, uri)
        }
    }

    fun close() = synchronized(lock) { document.close() }
}

/**
 * Opens [bytes] with PDFBox off the UI thread. A missing or wrong [password] gives
 * [PdfOpenResult.PasswordRequired], bytes that are no PDF give [PdfOpenResult.CannotOpen].
 */
internal suspend fun openPdfRenderer(bytes: ByteArray, password: String): PdfOpenResult =
    withContext(Dispatchers.IO) {
        try {
            // The password is passed even when it is empty.
            PdfOpenResult.Success(PdfPageRenderer(Loader.loadPDF(bytes, password)))
        } catch (e: InvalidPasswordException) {
            PdfOpenResult.PasswordRequired
        } catch (e: IOException) {
            PdfOpenResult.CannotOpen
        }
    }
