package com.calrazo.pdfkmp.viewer

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/**
 * DisposableEffectResult that cancels the loading job, closes the renderer,
 * clears the renderer state and clears the bitmap cache when the effect is disposed.
 */
internal class PdfViewerDisposableEffect(
    private val job: Job,
    private val openedRenderer: Ref.ObjectRef<PdfPageRenderer?>,
    private val scope: CoroutineScope,
    private val rendererState: MutableState<PdfPageRenderer?>,
    private val cache: PdfBitmapCache
) : DisposableEffectResult {
    override fun dispose() {
        // The loading job is cancelled before the renderer is closed, so a running load is told to
        // stop first.
        job.cancel()
        openedRenderer.element?.close()
        setRenderer(rendererState, null)
        // Clearing runs later in scope, after dispose returns, and does not run if scope is
        // already cancelled.
        scope.launch { cache.clear() }
    }
}
