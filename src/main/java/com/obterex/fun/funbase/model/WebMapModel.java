/*
 * Holds a page's navigation request: callbackId identifies the call to answer, and DataBean
 * carries the target. The coordinates stay strings exactly as sent, so whoever navigates must
 * parse them and handle empty or non-numeric values.
 */
package com.obterex.fun.funbase.model;

/**
 * A place to navigate to: coordinates, name and address.
 */
public class WebMapModel {

    private String callbackId;
    /**
     * Null when the request carries no data object.
     */
    private DataBean data;

    public String getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * All four fields are null until set, and none is checked here.
     */
    public static class DataBean {
        private String longitude;
        private String latitude;
        private String name;
        private String address;

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }
    }
}
