/*
 * Pairs a callbackId with a nested record of one lease: its order id, apartment, building, room
 * number, and check-in and check-out times.
 */
package com.obterex.fun.funbase.model;

public class BaseWebItemsModel {
    public ItemDataBean data;
    public String callbackId;

    public static class ItemDataBean {
        public String leaseOrderId;
        public String apartmentName;
        public String buildingName;
        public String roomNo;
        public String checkInTime;
        public String checkOutTime;
    }
}
