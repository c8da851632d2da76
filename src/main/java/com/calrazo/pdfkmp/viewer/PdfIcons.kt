/*
 * Builds the viewer's share and save icons as single filled shapes. Each shape is drawn in a 24 by
 * 24 viewport and sized at 24 dp.
 */
package com.calrazo.pdfkmp.viewer

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.unit.dp

// Placeholder art: one solid shape each, tinted by Icon.
private fun solidIcon(name: String, shape: PathBuilder.() -> Unit): ImageVector =
    ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f)
        .addPath(PathBuilder().apply(shape).nodes, fill = SolidColor(Color.Black))
        .build()

/** Share: a triangle pointing up. */
internal val pdfShareIcon: ImageVector = solidIcon("PdfShare") {
    // Apex at the top centre; the base runs along y = 20.
    moveTo(12f, 3f)
    lineTo(21f, 20f)
    lineTo(3f, 20f)
    close()
}

/** Save: a square. */
internal val pdfSaveIcon: ImageVector = solidIcon("PdfSave") {
    // Four units of margin on each side.
    moveTo(4f, 4f)
    lineTo(20f, 4f)
    lineTo(20f, 20f)
    lineTo(4f, 20f)
    close()
}
