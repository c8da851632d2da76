package com.calrazo.pdfkmp.viewer

/**
 * Logical spread: `[0]`, then `[1,2]`, `[3,4]`, …; the last page stands alone when it has no partner.
 */
internal fun bookPagePairs(pageCount: Int): List<List<Int>> {
    // Zero or negative counts give no spreads, not even a lone cover.
    if (pageCount <= 0) return emptyList()
    val result = mutableListOf<List<Int>>()
    result.add(listOf(0))
    var i = 1
    while (i < pageCount) {
        // Example: 4 pages give [0], [1,2], [3]. The last page stands alone, so no index ever
        // reaches pageCount.
        if (i + 1 < pageCount) {
            result.add(listOf(i, i + 1))
            i += 2
        } else {
            result.add(listOf(i))
            i += 1
        }
    }
    return result
}
