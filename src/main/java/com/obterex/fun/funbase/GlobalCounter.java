/*
 * Holds static picker state that any code can read and change, with no synchronisation.
 */
package com.obterex.fun.funbase;

public class GlobalCounter {
    /** The album picker's limit: how many images may still be selected. */
    public static int counter;

    /** ImageSelectAdapter's select mode in which the limit is full and no more images can be picked. */
    public static final int MODE_SELECT_FULL = 1;
}
