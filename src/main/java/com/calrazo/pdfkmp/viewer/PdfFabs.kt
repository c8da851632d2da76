/*
 * Draws a column of floating buttons that hand the whole document to the platform's share and save
 * actions under the given file name.
 */
package com.calrazo.pdfkmp.viewer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FloatingActionButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The floating buttons over the pages: share the document [bytes] as [fileName], and save them. */
@Composable
internal fun PdfFabs(bytes: ByteArray, fileName: String, modifier: Modifier = Modifier) {
    // Each action comes from its platform's remember function, so the same instance serves every
    // click.
    val share = rememberPdfShareAction()
    val save = rememberPdfSaveAction()
    Column(modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Each click passes the same bytes and file name that PdfFabs received in its latest
        // composition.
        FloatingActionButton(onClick = { share(bytes, fileName) }, content = ComposableSingletonsPdfFabs.shareIcon)
        FloatingActionButton(onClick = { save(bytes, fileName) }, content = ComposableSingletonsPdfFabs.saveIcon)
    }
}
