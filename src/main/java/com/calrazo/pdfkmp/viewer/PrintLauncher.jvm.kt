package com.calrazo.pdfkmp.viewer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import java.awt.print.PrinterJob
import org.apache.pdfbox.Loader
import org.apache.pdfbox.printing.PDFPageable

@Composable
internal actual fun rememberPdfPrintAction(): PdfPrintAction = remember {
    PdfPrintAction { bytes, fileName ->
        val jobName = fileName.ifBlank { "document.pdf" }
        // `printDialog()` is a modal AWT dialog that blocks until the user
        // decides — run it off the Compose dispatcher so the UI stays responsive.
        Thread {
            // Load and print failures are swallowed, so the thread just ends.
            runCatching {
                // use closes the document once the dialog and any printing have finished.
                Loader.loadPDF(bytes).use { document ->
                    val job = PrinterJob.getPrinterJob()
                    job.jobName = jobName
                    job.setPageable(PDFPageable(document))
                    // printDialog() returns false when the user cancels, and then nothing is sent
                    // to the printer.
                    if (job.printDialog()) {
                        job.print()
                    }
                }
            }
        }.apply { isDaemon = true }.start()
    }
}
