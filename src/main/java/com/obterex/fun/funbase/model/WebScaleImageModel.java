/*
 * Carries a page's image viewer request. Only the nested DataBean and ImgBean are Parcelable, so
 * the groups can be passed to another component while the outer object and its callbackId cannot.
 * Each bean writes and reads its fields in the same order, and the parcel format depends on that
 * order.
 */
package com.obterex.fun.funbase.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Parameters of the page's imgViewer call: groups of images, each with a title, one image marked active.
 */
public class WebScaleImageModel {

    private String callbackId;
    private ArrayList<DataBean> data;

    public String getCallbackId() {
        return callbackId;
    }

    public ArrayList<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Parcelable {
        private String title;
        /**
         * Starts as an empty list, but setImgList, or a parcel written from a null list, can make
         * it null.
         */
        private ArrayList<ImgBean> imgList = new ArrayList<>();

        public DataBean() {
        }

        protected DataBean(Parcel in) {
            title = in.readString();
            // Must mirror writeToParcel, title first and then the list; a list written as null
            // comes back as null.
            imgList = in.createTypedArrayList(ImgBean.CREATOR);
        }

        /**
         * Parcelable requires this public static CREATOR to rebuild instances from a parcel.
         */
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

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public ArrayList<ImgBean> getImgList() {
            return imgList;
        }

        public void setImgList(ArrayList<ImgBean> imgList) {
            this.imgList = imgList;
        }

        @Override
        public int describeContents() {
            // Returns 0 because the parcel holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            // Each ImgBean is written with its own writeToParcel and read back through
            // ImgBean.CREATOR.
            dest.writeTypedList(imgList);
        }
    }

    public static class ImgBean implements Parcelable {
        private String lower;
        private boolean active;

        public ImgBean() {
        }

        protected ImgBean(Parcel in) {
            lower = in.readString();
            // Any non-zero byte reads as true, and writeToParcel only ever writes 1 or 0.
            active = in.readByte() != 0;
        }

        public static final Creator<ImgBean> CREATOR = new Creator<ImgBean>() {
            @Override
            public ImgBean createFromParcel(Parcel in) {
                return new ImgBean(in);
            }

            @Override
            public ImgBean[] newArray(int size) {
                return new ImgBean[size];
            }
        };

        public String getLower() {
            return lower;
        }

        public void setLower(String lower) {
            this.lower = lower;
        }

        public boolean isActive() {
            return active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(lower);
            // The boolean travels as one byte, matching readByte in the constructor.
            dest.writeByte((byte) (active ? 1 : 0));
        }
    }
}
