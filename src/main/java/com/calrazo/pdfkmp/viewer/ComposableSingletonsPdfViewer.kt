/*
 * Holds one reusable composable lambda that draws the share icon with its accessibility label.
 */
package com.calrazo.pdfkmp.viewer

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object ComposableSingletonsPdfViewer {
    val shareIcon: @Composable (() -> Unit) = @Composable {
        Icon(pdfShareIcon, contentDescription = "Share PDF")
    }
}
