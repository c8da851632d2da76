/*
 * Saves the document on the desktop JVM. A native save dialog runs on a background daemon thread,
 * and the bytes are written to the file the user picks.
 */
package com.calrazo.pdfkmp.viewer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import java.awt.FileDialog
import java.awt.Frame
import java.io.File

/** Lets the user choose a file in the system's save dialog and writes the PDF there. */
@Composable
internal actual fun rememberPdfSaveAction(): PdfSaveAction = remember {
    // The action is remembered, so every call reuses one instance. Each call starts its own
    // thread.
    PdfSaveAction { bytes, fileName ->
        // The modal dialog blocks until the user decides, so it runs off the Compose dispatcher.
        Thread {
            // Dialog and write failures are swallowed, so the thread just ends.
            runCatching {
                // A null owner frame gives the dialog no parent window.
                val dialog = FileDialog(null as Frame?, "Save PDF", FileDialog.SAVE)
                // Only the last part of fileName is offered, so directory parts are dropped. A
                // blank name falls back to document.pdf.
                dialog.file = File(fileName).name.ifBlank { "document.pdf" }
                dialog.isVisible = true
                // The file is null when the user cancels, and then nothing is written.
                val chosen = dialog.file ?: return@runCatching
                File(dialog.directory, chosen).writeBytes(bytes)
            }
        }.apply { isDaemon = true }.start()
    }
}
