/*
 * Wraps a single integer index in a nested data holder.
 */
package com.obterex.fun.funbase.model;

public class WebTabModel {

    public DataBean data;

    public static class DataBean {
        public int index;
    }
}
