/*
 * Copies text to the desktop system clipboard through AWT.
 */
package com.calrazo.pdfkmp.viewer

import java.awt.Toolkit
import java.awt.datatransfer.StringSelection

public actual fun pdfViewerCopyToClipboard(text: String) {
    // Blank or whitespace-only text leaves the clipboard unchanged.
    if (text.isBlank()) return
    // Clipboard access failures are ignored.
    runCatching {
        Toolkit.getDefaultToolkit().systemClipboard.setContents(StringSelection(text), null)
    }
}
