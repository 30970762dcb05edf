/*
 * Pairs a callbackId with an inner, non-static Data holding one eventId.
 */
package com.obterex.fun.funbase.model;

public class WebBaiduData2 {
    public Data data;
    public String callbackId;

    public class Data {
        public String eventId;
    }
}
