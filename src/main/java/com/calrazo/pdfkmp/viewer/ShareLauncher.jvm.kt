package com.calrazo.pdfkmp.viewer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import java.awt.Desktop
import java.io.File

/**
 * Desktop has no in-app "share sheet", so a share action saves the PDF to the
 * temporary directory and then opens it with the OS default PDF viewer via
 * [Desktop.open] — through that viewer the user can print the document,
 * forward it, or email it from a native app that has permission to send mail.
 */
@Composable
internal actual fun rememberPdfShareAction(): PdfShareAction = remember {
    PdfShareAction { bytes, fileName ->
        val safeName = File(fileName).name.ifBlank { "document.pdf" }
        Thread {
            runCatching {
                val target = File(System.getProperty("java.io.tmpdir") ?: ".", safeName)
                // An existing file with the same name is overwritten.
                target.writeBytes(bytes)
                // Without desktop OPEN support the file is still written but never opened.
                if (Desktop.isDesktopSupported()) {
                    val desktop = Desktop.getDesktop()
                    if (desktop.isSupported(Desktop.Action.OPEN)) {
                        desktop.open(target)
                    }
                }
            }
        }.apply { isDaemon = true }.start()
    }
}
