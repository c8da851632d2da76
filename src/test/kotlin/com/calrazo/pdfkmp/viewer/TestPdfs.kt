/*
 * Builds test PDF bytes with PDFBox: blank pages, an optional URI link on the first page and
 * optional password encryption, all saved to a byte array.
 */
package com.calrazo.pdfkmp.viewer

import java.io.ByteArrayOutputStream
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.encryption.AccessPermission
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink

/** A PDF of [pages] blank 200 x 400 point pages; [link] goes on page 0 at x 50..150, y 100..150 (top-left origin). */
internal fun testPdf(pages: Int, password: String? = null, link: String? = null): ByteArray =
    PDDocument().use { doc ->
        repeat(pages) { doc.addPage(PDPage(PDRectangle(200f, 400f))) }
        if (link != null) {
            // A link requires pages of at least 1.
            doc.getPage(0).annotations.add(PDAnnotationLink().apply {
                // PDF y counts from the bottom, so y 250..300 on a 400-point page is 100..150 from
                // the top.
                rectangle = PDRectangle(50f, 250f, 100f, 50f)
                action = PDActionURI().apply { uri = link }
            })
        }
        if (password != null) {
            // The given password is the user password needed to open the file.
            doc.protect(StandardProtectionPolicy("owner", password, AccessPermission()))
        }
        // Saving happens inside use, before the document closes.
        ByteArrayOutputStream().also { doc.save(it) }.toByteArray()
    }
