package com.zhuge

/**
 * A (status, result, message) callback: Kotlin's function type `(A, B, C) -> R` under the name the Java
 * callers use.
 */
fun interface StatusResultCallback<in A, in B, in C, out R> : (A, B, C) -> R
