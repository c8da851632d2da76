/*
 * Sets visible to true as soon as scrolling is reported, and sets it to false only after waiting
 * 900 ms on a non-scrolling value.
 */
package com.calrazo.pdfkmp.viewer

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

internal class PageIndicatorVisibilityCollector(
    private val visible: MutableState<Boolean>,
) : FlowCollector<Boolean> {
    override suspend fun emit(isScrolling: Boolean) {
        if (isScrolling) {
            visible.value = true
        } else {
            delay(900)
            visible.value = false
        }
    }
}
