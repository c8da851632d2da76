/*
 * Tests the layers under the composables without any UI. Load runs PdfDocumentLoader to completion
 * on plain state holders and records the results and callback errors. cachedPages drives
 * PageRowPrefetcher over ten one-page rows and reports which pages it cached. A final test checks
 * page rendering and colour inversion through renderAndCache.
 */
package com.calrazo.pdfkmp.viewer

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.toAwtImage
import kotlin.jvm.internal.Ref
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlinx.coroutines.runBlocking

class LowerLayerTest {
    /**
     * Loads synchronously in init, so the fields hold the final state once construction returns.
     */
    private class Load(bytes: ByteArray, password: String = "") {
        val opened = Ref.ObjectRef<PdfPageRenderer?>()
        val errors = mutableListOf<PdfViewerError>()
        val renderer = mutableStateOf<PdfPageRenderer?>(null)
        val error = mutableStateOf<PdfViewerError?>(null)
        val loading = mutableStateOf(true)

        init {
            runBlocking {
                PdfDocumentLoader(bytes, password, opened, { errors += it }, renderer, error, loading).load()
            }
        }
    }

    @Test
    fun loaderOpensAPdfWithPages() {
        val load = Load(testPdf(3))
        assertEquals(3, load.renderer.value?.pageCount)
        assertNull(load.error.value)
        assertFalse(load.loading.value)
        assertEquals(emptyList(), load.errors)
    }

    @Test
    fun loaderReportsPasswordRequiredThenOpensWithThePassword() {
        val locked = testPdf(1, password = "secret")
        // Both an empty and a wrong password must give PasswordRequired, each reported once and
        // with no renderer set.
        for (wrong in listOf("", "wrong")) {
            val load = Load(locked, wrong)
            assertEquals(PdfViewerError.PasswordRequired, load.error.value)
            assertEquals(listOf(PdfViewerError.PasswordRequired), load.errors)
            assertNull(load.renderer.value)
        }
        assertEquals(1, Load(locked, "secret").renderer.value?.pageCount)
    }

    @Test
    fun loaderReportsCannotOpen() {
        val notPdf = Load("plain text".toByteArray())
        assertEquals(PdfViewerError.CannotOpen, notPdf.error.value)
        assertEquals(listOf(PdfViewerError.CannotOpen), notPdf.errors)
        assertNull(notPdf.renderer.value)

        // A document with no pages still opens: the renderer is set, yet the error is CannotOpen
        // and loading has ended.
        val noPages = Load(testPdf(0))
        assertEquals(PdfViewerError.CannotOpen, noPages.error.value)
        assertEquals(listOf(PdfViewerError.CannotOpen), noPages.errors)
        assertNotNull(noPages.renderer.value)
        assertFalse(noPages.loading.value)
    }

    /**
     * Uses ten single-page rows at a density of 0.25, and the test expects that density in bucket
     * 1. An image for the visible row in bucket 99 must be gone afterwards.
     */
    private fun cachedPages(strategy: PdfPageCacheStrategy, visibleRow: Int): Set<Int> {
        val renderer = Load(testPdf(10)).renderer.value!!
        val cache = PdfBitmapCache()
        // An image at another density is dropped once the window is rendered.
        cache[PdfPageCacheKey(visibleRow, 99, false)] = androidx.compose.ui.graphics.ImageBitmap(1, 1)
        val rows = List(10) { listOf(it) }
        runBlocking { PageRowPrefetcher(rows, strategy, renderer, cache, 0.25f, false)(visibleRow) }
        return (0 until 10).filter { cache[PdfPageCacheKey(it, 1, false)] != null }.toSet()
            .also { assertNull(cache[PdfPageCacheKey(visibleRow, 99, false)]) }
    }

    @Test
    fun prefetcherCachesTheStrategysWindow() {
        // Window(1, 2) at row 5 caches 4..7, one row behind and two ahead. Auto at row 3 caches
        // 0..6, and All caches every page.
        assertEquals(setOf(4, 5, 6, 7), cachedPages(PdfPageCacheStrategy.Window(1, 2), 5))
        assertEquals(setOf(0, 1, 2, 3, 4, 5, 6), cachedPages(PdfPageCacheStrategy.Auto, 3))
        assertEquals((0 until 10).toSet(), cachedPages(PdfPageCacheStrategy.All, 9))
    }

    @Test
    fun renderAndCacheInvertsAWhitePageToBlack() {
        val renderer = Load(testPdf(1)).renderer.value!!
        val cache = PdfBitmapCache()
        for (invert in listOf(false, true)) {
            runBlocking { renderAndCache(renderer, cache, 0, 0.5f, invert) }
            // A density of 0.5 is read back under bucket 2. The 100 × 200 image is a 200 × 400
            // point page at half a pixel per point.
            val image = cache[PdfPageCacheKey(0, 2, invert)]!!.toAwtImage()
            assertEquals(100 to 200, image.width to image.height)
            // The centre pixel is compared without alpha: white when plain, black when inverted.
            assertEquals(if (invert) 0x000000 else 0xFFFFFF, image.getRGB(50, 100) and 0xFFFFFF)
        }
    }
}
