/*
 * Call update as often as needed to feed bytes, then call digest for the result.
 */
package com.zhuge

/**
 * A running message digest.
 */
interface Digest {
    fun update(input: ByteArray, offset: Int, len: Int)

    fun digest(): ByteArray
}
