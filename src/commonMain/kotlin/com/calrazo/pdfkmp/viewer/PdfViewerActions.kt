/*
 * Declares the platform hooks the viewer uses to share, print and save the document and to copy
 * text. Each remember function returns that platform's action, and the viewer calls the action
 * with the whole document's bytes and a file name.
 */
package com.calrazo.pdfkmp.viewer

import androidx.compose.runtime.Composable

/**
 * Platform hook for sharing the document; a plain lambda taking its bytes and file name can
 * implement it.
 */
internal fun interface PdfShareAction {
    operator fun invoke(bytes: ByteArray, fileName: String)
}

/**
 * Platform hook for printing the document; a plain lambda taking its bytes and file name can
 * implement it.
 */
internal fun interface PdfPrintAction {
    operator fun invoke(bytes: ByteArray, fileName: String)
}

/** Copies [text] to the system clipboard. */
public expect fun pdfViewerCopyToClipboard(text: String)

/**
 * Composable, so a platform can keep its action across recompositions, as the JVM save action does
 * with remember.
 */
@Composable
internal expect fun rememberPdfShareAction(): PdfShareAction

@Composable
internal expect fun rememberPdfPrintAction(): PdfPrintAction

/**
 * Platform hook for saving the document where the user chooses; a plain lambda taking its bytes
 * and file name can implement it.
 */
internal fun interface PdfSaveAction {
    operator fun invoke(bytes: ByteArray, fileName: String)
}

@Composable
internal expect fun rememberPdfSaveAction(): PdfSaveAction
