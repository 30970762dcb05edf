/*
 * A single-method predicate that decides whether a string passes.
 */
package com.zhuge;

public interface StringFilter {

    boolean test(String str);

}
