/*
 * Pairs a callbackId with a nested url and title.
 */
package com.obterex.fun.funbase.model;

public class BaseWebPdfModel {
    public DataBean data;
    public String callbackId;

    public static class DataBean {
        public String url;
        public String title;
    }
}
