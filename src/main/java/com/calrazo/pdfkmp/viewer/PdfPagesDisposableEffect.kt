package com.calrazo.pdfkmp.viewer

import androidx.compose.runtime.DisposableEffectResult

/**
 * DisposableEffectResult that runs onDispose callback when the effect is cleared.
 */
class PdfPagesDisposableEffect(
    private val onDispose: () -> Unit
) : DisposableEffectResult {
    /**
     * Calls onDispose every time dispose is invoked; repeated calls are not guarded.
     */
    override fun dispose() {
        onDispose()
    }
}
