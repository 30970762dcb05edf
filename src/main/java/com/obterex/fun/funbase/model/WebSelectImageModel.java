/*
 * With no setters, the fields are set only by reflection; count reads 0 and sourceType reads null
 * when the call leaves them out.
 */
package com.obterex.fun.funbase.model;

/**
 * Parameters of the page's chooseImage call: the source ("album", "camera" or "all") and how many.
 */
public class WebSelectImageModel {

    private String callbackId;
    private DataBean data;

    public String getCallbackId() {
        return callbackId;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Values other than the three listed are not checked here.
         */
        private String sourceType;
        private int count;

        public String getSourceType() {
            return sourceType;
        }

        public int getCount() {
            return count;
        }
    }
}
