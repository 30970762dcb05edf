@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_RECEIVER_TYPE")

package com.zhuge

import okio.SegmentedByteString

fun IntArray.binarySearchInts(value: Int, fromIndex: Int, toIndex: Int): Int {

    var low = fromIndex
    var high = toIndex - 1

    while (low <= high) {
        val mid = (low + high).ushr(1) // safe from overflows
        val midVal = this[mid]

        when {
            midVal < value -> low = mid + 1
            midVal > value -> high = mid - 1
            else -> return mid // key found
        }
    }
    // A miss returns -(insertion point + 1), so any negative result means not found.
    return -(low + 1)
}

// Returns the index of the segment that contains the byte at pos.
fun SegmentedByteString.segmentIndex(pos: Int): Int {
    // With a directory starting [3, 7], pos 2 searches 3 and hits index 0. Pos 3 searches 4,
    // misses, and inv() gives insertion point 1.
    val index = directory.binarySearchInts(pos + 1, 0, segments.size)
    return if (index < 0) index.inv() else index
}
