/*
 * Compose effect result whose dispose does nothing, for effects needing no cleanup.
 */
package com.calrazo.pdfkmp.viewer

import androidx.compose.runtime.DisposableEffectResult

class NoOpDisposableEffect : DisposableEffectResult {
    override fun dispose() = Unit
}
