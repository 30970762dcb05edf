package com.obterex.fun.funbase.model;

import java.io.Serializable;

public class WebOrderModel implements Serializable {

    public DataBean data;
    public String callbackId;

    /**
     * Must stay Serializable because WebOrderModel serializes its data field along with it.
     */
    public static class DataBean implements Serializable{
        public String orderId;
    }
}
