package com.calrazo.pdfkmp.viewer

/**
 * Result of opening a PDF with optional password.
 */
sealed interface PdfOpenResult {
    class Success(val renderer: PdfPageRenderer) : PdfOpenResult
    /**
     * Kept apart from CannotOpen so a caller can tell a missing password from other failures.
     */
    object PasswordRequired : PdfOpenResult
    object CannotOpen : PdfOpenResult
}
