package com.calrazo.pdfkmp.viewer

/** Load/render error classification. */
enum class PdfViewerError {
    /** The PDF is password-protected and no valid password was provided. */
    PasswordRequired,

    /** The PDF could not be opened. */
    CannotOpen,

    /** Any other failure while loading. */
    LoadFailed,
}
