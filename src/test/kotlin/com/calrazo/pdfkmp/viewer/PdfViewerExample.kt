/*
 * Runs a desktop window that shows one PDF in PdfViewer. The file path comes first on the command
 * line, then an optional password and flags. Highlights are kept in a state list that the viewer's
 * create and delete callbacks edit, so the drawn highlights follow the user's drags and taps.
 */
package com.calrazo.pdfkmp.viewer

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import java.io.File

/** Opens a window with [PdfViewer]: `file.pdf [password] [--book] [--invert] [--marquee]`. */
fun main(args: Array<String>) {
    // args.first() throws when no file path is given.
    val file = File(args.first())
    val bytes = file.readBytes()
    // The password is the first argument after the file that is not a flag. Without one, it is
    // empty.
    val password = args.drop(1).firstOrNull { !it.startsWith("--") } ?: ""
    application {
        Window(onCloseRequest = ::exitApplication, title = file.name) {
            // Drag on a page to highlight, tap a highlight to remove it.
            val annotations = remember { mutableStateListOf<PdfViewerAnnotation>() }
            PdfViewer(
                bytes = bytes,
                modifier = Modifier.fillMaxSize(),
                password = password,
                pageLayout = if ("--book" in args) PdfPageLayout.TwoPageBook else PdfPageLayout.Single,
                invertColors = "--invert" in args,
                onDocumentError = { println("Document error: $it") },
                title = file.name,
                titleOverflow = if ("--marquee" in args) PdfTopBarTitleOverflow.Marquee else PdfTopBarTitleOverflow.Ellipsis,
                fileName = file.name,
                annotations = annotations,
                onAnnotationCreated = { annotations += it },
                onAnnotationDeleted = { annotations.removeAt(it) },
            )
        }
    }
}
