package com.zhuge

/**
 * A one-argument callback: Kotlin's function type `(T) -> R` under the name the Java callers use.
 */
fun interface SingleResultCallback<in T, out R> : (T) -> R
