/*
 * UI tests that run PdfViewer in a 400 × 600 dp box and wait for pages to appear by their content
 * description. They cover page size, password retry, book layout, wheel zoom, the page indicator,
 * highlight creation and deletion, links and sharing. Coordinates in the touch and mouse steps are
 * pixels on a page 400 px wide for 200 points, so one point is 2 px.
 */
package com.calrazo.pdfkmp.viewer

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.click
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.height
import androidx.compose.ui.unit.width
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class PdfViewerTest {
    private val viewerModifier = Modifier.size(400.dp, 600.dp)

    /**
     * Polls for up to ten seconds, because opening and rendering run in the background.
     */
    private fun ComposeUiTest.waitForText(text: String) =
        waitUntil(timeoutMillis = 10_000) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /**
     * A page node appears only once its image is cached, so this waits for a render and not just
     * for the layout.
     */
    private fun ComposeUiTest.waitForPage(page: Int) = waitUntil(timeoutMillis = 10_000) {
        onAllNodesWithContentDescription("Page $page").fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun showsThePagesAfterLoading() = runComposeUiTest {
        val bytes = testPdf(3)
        setContent { PdfViewer(bytes, viewerModifier) }
        waitForPage(1)
        val bounds = onNodeWithContentDescription("Page 1").getUnclippedBoundsInRoot()
        // A 200 × 400 point page at zoom 1 fills the 400 dp width and is 800 dp tall.
        assertEquals(400f to 800f, bounds.width.value to bounds.height.value)
    }

    @Test
    fun asksForThePasswordThenOpensWithIt() = runComposeUiTest {
        val bytes = testPdf(2, password = "secret")
        val errors = mutableListOf<PdfViewerError>()
        // A state, so the change below re-keys the viewer's loading effect and reopens the bytes
        // with the password.
        var password by mutableStateOf("")
        setContent { PdfViewer(bytes, viewerModifier, password = password, onDocumentError = { errors += it }) }
        waitForText("needs a password")
        assertEquals(listOf(PdfViewerError.PasswordRequired), errors)
        password = "secret"
        waitForPage(1)
    }

    @Test
    fun twoPageBookShowsTheCoverAloneThenPairs() = runComposeUiTest {
        val bytes = testPdf(5)
        setContent { PdfViewer(bytes, viewerModifier, pageLayout = PdfPageLayout.TwoPageBook) }
        waitForPage(3)
        val (cover, left, right) = (1..3).map { onNodeWithContentDescription("Page $it").getUnclippedBoundsInRoot() }
        // Each book page is 200 dp wide, so the cover alone in a 400 dp row is centred at 100 dp.
        assertEquals(100.dp, cover.left)
        assertEquals(cover.bottom, left.top)
        // Pages 2 and 3 share a row: the right page starts where the left one ends.
        assertEquals(left.top to left.right, right.top to right.left)
    }

    @Test
    fun ctrlWheelZoomsOnlyWhenZoomIsEnabled() = runComposeUiTest {
        var zoomEnabled by mutableStateOf(true)
        val bytes = testPdf(3)
        setContent { PdfViewer(bytes, viewerModifier, zoomEnabled = zoomEnabled) }
        waitForPage(1)
        fun pageWidth() = onNodeWithContentDescription("Page 1").getUnclippedBoundsInRoot().width.value
        fun wheel(ctrl: Boolean) {
            if (ctrl) onRoot().performKeyInput { keyDown(Key.CtrlLeft) }
            onRoot().performMouseInput { moveTo(center); scroll(-1f) }
            if (ctrl) onRoot().performKeyInput { keyUp(Key.CtrlLeft) }
            // Lets the wheel scroll finish before the next step or the end of the test.
            mainClock.advanceTimeBy(1_000)
        }
        wheel(ctrl = false)
        // A wheel without Ctrl scrolls and leaves the width at 400.
        assertEquals(400f, pageWidth())
        wheel(ctrl = true)
        // One Ctrl wheel step widens the page from 400 to about 448 dp.
        assertEquals(448f, pageWidth(), 0.5f)
        zoomEnabled = false
        wheel(ctrl = true)
        // With zoom disabled, Ctrl and the wheel leave the width where it was.
        assertEquals(448f, pageWidth(), 0.5f)
    }

    @Test
    fun pageIndicatorShowsWhileScrollingAndHidesAfter() = runComposeUiTest {
        // Without zoom, a drag scrolls the list itself.
        val bytes = testPdf(4)
        setContent { PdfViewer(bytes, viewerModifier, zoomEnabled = false) }
        waitForPage(1)
        // The finger stays down, so the list is still scrolling when the indicator is checked.
        onRoot().performTouchInput { down(center); moveBy(Offset(0f, -300f)) }
        waitForText(" / 4")
        onRoot().performTouchInput { up() }
        // After release and two seconds, the indicator must be gone.
        mainClock.advanceTimeBy(2_000)
        assertTrue(onAllNodesWithText(" / 4", substring = true).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun dragCreatesAHighlightAndATapOnOneDeletesIt() = runComposeUiTest {
        val bytes = testPdf(2)
        val created = mutableListOf<PdfViewerAnnotation>()
        val deleted = mutableListOf<Int>()
        // Pages are 400 dp wide for 200 points: 2 px a point. Index 1 is on page 1 at 10..60 points.
        val annotations = listOf(PdfViewerAnnotation(1, 0f, 0f, 10f, 10f), PdfViewerAnnotation(0, 10f, 10f, 50f, 50f))
        setContent {
            PdfViewer(bytes, viewerModifier, annotations = annotations, onAnnotationCreated = { created += it }, onAnnotationDeleted = { deleted += it })
        }
        waitForPage(1)
        val page = onNodeWithContentDescription("Page 1")
        // (60, 60) px is (30, 30) points, inside the highlight at index 1, so index 1 is deleted.
        page.performTouchInput { click(Offset(60f, 60f)) }
        // (300, 300) px is (150, 150) points, outside every highlight on this page, so nothing
        // more is deleted.
        page.performTouchInput { click(Offset(300f, 300f)) }
        assertEquals(listOf(1), deleted)
        // The drag starts where it passes the touch slop, at (240, 140) px.
        page.performMouseInput { moveTo(Offset(280f, 180f)); press(); moveTo(Offset(240f, 140f)); moveTo(Offset(40f, 40f)); release() }
        // From (240, 140) to (40, 40) px is (120, 70) to (20, 20) points, so the rectangle starts
        // at (20, 20) and is 100 wide and 50 high.
        assertEquals(listOf(PdfViewerAnnotation(0, 20f, 20f, 100f, 50f)), created)
    }

    @Test
    fun clickOnALinkCallsTheLauncherWithItsUrl() = runComposeUiTest {
        val bytes = testPdf(1, link = "https://example.com/x")
        val opened = mutableListOf<String>()
        setContent { PdfViewer(bytes, viewerModifier, urlLauncher = { opened += it }) }
        waitForPage(1)
        // The link sits at 50..150 x 100..150 points; the page's links are read in the background.
        waitUntil(timeoutMillis = 10_000) {
            // (200, 250) px is (100, 125) points, inside the link. The click repeats until the
            // links have been read.
            onNodeWithContentDescription("Page 1").performTouchInput { click(Offset(200f, 250f)) }
            opened.isNotEmpty()
        }
        assertEquals(listOf("https://example.com/x"), opened)
    }

    @Test
    fun shareButtonWritesTheFileToTheTempDirectory() = runComposeUiTest {
        val bytes = testPdf(1)
        // The file is deleted first, so only this share can make it exist.
        val target = File(System.getProperty("java.io.tmpdir"), "pdfviewer-share-test.pdf").apply { delete() }
        setContent { PdfViewer(bytes, viewerModifier, fileName = target.name) }
        // More than one node can carry this description; the test clicks the first. It expects the
        // JVM share action to write the bytes under fileName in the temp directory.
        onAllNodesWithContentDescription("Share PDF")[0].performClick()
        waitUntil(timeoutMillis = 10_000) { target.exists() && target.readBytes().contentEquals(bytes) }
    }
}
