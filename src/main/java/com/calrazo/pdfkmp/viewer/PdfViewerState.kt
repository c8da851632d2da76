/*
 * Sets the viewer's renderer, error and loading states, each through its own function.
 */
package com.calrazo.pdfkmp.viewer

import androidx.compose.runtime.MutableState

internal fun setRenderer(state: MutableState<PdfPageRenderer?>, renderer: PdfPageRenderer?) {
    state.value = renderer
}

internal fun setOpenError(state: MutableState<PdfViewerError?>, error: PdfViewerError?) {
    state.value = error
}

internal fun setLoading(state: MutableState<Boolean>, loading: Boolean) {
    state.value = loading
}
