/*
 * Opens the held PDF bytes with the given password through openPdfRenderer and publishes the
 * outcome into three Compose states: renderer, open error and loading flag. Each result also
 * reports any error to the optional callback.
 */
package com.calrazo.pdfkmp.viewer

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref

/** Loads a PDF document in the background and updates renderer/error state. */
internal class PdfDocumentLoader(
    private val currentBytes: ByteArray,
    private val password: String,
    private val openedRenderer: Ref.ObjectRef<PdfPageRenderer?>,
    private val onDocumentError: ((PdfViewerError) -> Unit)?,
    private val rendererState: MutableState<PdfPageRenderer?>,
    private val openErrorState: MutableState<PdfViewerError?>,
    private val loadingState: MutableState<Boolean>
) {
    suspend fun load() {
        when (val result = openPdfRenderer(currentBytes, password)) {
            is PdfOpenResult.Success -> {
                // The renderer is also kept in the shared ref, so code holding that ref can close
                // it later.
                openedRenderer.element = result.renderer
                setRenderer(rendererState, result.renderer)
                // A document that opens but has zero pages is reported as CannotOpen, yet its
                // renderer stays set.
                val err = if (result.renderer.pageCount == 0) {
                    onDocumentError?.invoke(PdfViewerError.CannotOpen)
                    PdfViewerError.CannotOpen
                } else {
                    null
                }
                // For a document with pages, err is null and is written as the open error.
                setOpenError(openErrorState, err)
            }

            PdfOpenResult.PasswordRequired -> {
                setRenderer(rendererState, null)
                setOpenError(openErrorState, PdfViewerError.PasswordRequired)
                onDocumentError?.invoke(PdfViewerError.PasswordRequired)
            }

            PdfOpenResult.CannotOpen -> {
                setRenderer(rendererState, null)
                setOpenError(openErrorState, PdfViewerError.CannotOpen)
                onDocumentError?.invoke(PdfViewerError.CannotOpen)
            }
        }
        // Runs after every branch, so loading ends whichever result openPdfRenderer returned.
        setLoading(loadingState, false)
    }
}
