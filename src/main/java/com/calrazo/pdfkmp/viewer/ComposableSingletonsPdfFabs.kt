/*
 * Holds reusable composable lambdas that draw the share and save icons with accessibility labels,
 * so callers can pass one stable instance.
 */
package com.calrazo.pdfkmp.viewer

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object ComposableSingletonsPdfFabs {
    val shareIcon: @Composable (() -> Unit) = @Composable {
        Icon(pdfShareIcon, contentDescription = "Share PDF")
    }

    /**
     * Draws exactly what shareIcon draws.
     */
    val shareIconSecond: @Composable (() -> Unit) = @Composable {
        Icon(pdfShareIcon, contentDescription = "Share PDF")
    }

    val saveIcon: @Composable (() -> Unit) = @Composable {
        Icon(pdfSaveIcon, contentDescription = "Save PDF")
    }

    /**
     * Draws exactly what saveIcon draws.
     */
    val saveIconSecond: @Composable (() -> Unit) = @Composable {
        Icon(pdfSaveIcon, contentDescription = "Save PDF")
    }
}
