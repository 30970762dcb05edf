/*
 * Wraps a java.security.MessageDigest for the given algorithm name in a Digest; update feeds byte
 * ranges in, and digest returns the hash.
 */
@file:JvmName("DigestFactory")

package com.zhuge

import java.security.MessageDigest

fun createDigest(algorithm: String): Digest {
    return object : Digest {

        private val messageDigest = MessageDigest.getInstance(algorithm)

        override fun update(input: ByteArray, offset: Int, len: Int) {
            messageDigest.update(input, offset, len)
        }

        override fun digest(): ByteArray {
            return messageDigest.digest()
        }

    }
}
