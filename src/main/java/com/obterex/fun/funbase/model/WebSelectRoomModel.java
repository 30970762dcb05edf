/*
 * Parcelable message pairing a callbackId with a nested DataBean of apartmentId, roomTypeId and
 * sourceType strings. The outer type writes data before callbackId, and its Parcel constructor
 * reads them in that same order. DataBean writes and reads its three strings in declaration order.
 * Both types expose CREATOR so Android can rebuild them from a Parcel.
 */
package com.obterex.fun.funbase.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WebSelectRoomModel implements Parcelable {

    private DataBean data;
    private String callbackId;

    public WebSelectRoomModel() {
    }

    /**
     * Private, so from a Parcel only CREATOR builds instances. Reading data and then callbackId
     * must match the order in writeToParcel.
     */
    private WebSelectRoomModel(Parcel in) {
        // Returns null if data was null when written; DataBean's class loader resolves the nested
        // type.
        data = in.readParcelable(DataBean.class.getClassLoader());
        callbackId = in.readString();
    }

    public static final Creator<WebSelectRoomModel> CREATOR = new Creator<WebSelectRoomModel>() {
        @Override
        public WebSelectRoomModel createFromParcel(Parcel in) {
            return new WebSelectRoomModel(in);
        }

        @Override
        public WebSelectRoomModel[] newArray(int size) {
            return new WebSelectRoomModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(data, flags);
        dest.writeString(callbackId);
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    @Override
    public int describeContents() {
        // Zero declares that the contents hold no file descriptors.
        return 0;
    }

    public static class DataBean implements Parcelable {
        private String apartmentId;
        private String roomTypeId;
        private String sourceType;

        public String getApartmentId() {
            return apartmentId;
        }

        public void setApartmentId(String apartmentId) {
            this.apartmentId = apartmentId;
        }

        public String getRoomTypeId() {
            return roomTypeId;
        }

        public void setRoomTypeId(String roomTypeId) {
            this.roomTypeId = roomTypeId;
        }

        public String getSourceType() {
            return sourceType;
        }

        public void setSourceType(String sourceType) {
            this.sourceType = sourceType;
        }

        /**
         * This is DataBean's only constructor, so outside this package and subclasses a DataBean
         * is obtained only through CREATOR. The three reads must stay in the order writeToParcel
         * writes them.
         */
        protected DataBean(Parcel in) {
            apartmentId = in.readString();
            roomTypeId = in.readString();
            sourceType = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(apartmentId);
            dest.writeString(roomTypeId);
            dest.writeString(sourceType);
        }

        @Override
        public int describeContents() {
            // Zero declares that the contents hold no file descriptors.
            return 0;
        }

        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel in) {
                return new DataBean(in);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };
    }
}
