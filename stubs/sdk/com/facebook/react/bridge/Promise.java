/* Stand-in for React Native's Promise: what a native method answers JavaScript's promise with. */
package com.facebook.react.bridge;

/**
 * Only one resolve and one reject form; React Native's Promise has several more reject overloads.
 */
public interface Promise {
    void resolve(Object value);

    void reject(String code, Throwable throwable);
}
