/*
 * Carries a title and a list of image strings between Android components through a Parcel. The
 * Parcel constructor must read the fields in the same order writeToParcel writes them (title, then
 * the list), or the values come back misaligned.
 */
package com.obterex.fun.funlive.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class LiveScaleImageModel implements Parcelable {

    private String title;
    /**
     * Starts as an empty list, so a newly constructed instance returns a non-null list until
     * setImgList replaces it.
     */
    private ArrayList<String> imgList = new ArrayList<>();

    public LiveScaleImageModel(){

    }

    protected LiveScaleImageModel(Parcel in) {
        title = in.readString();
        imgList = in.createStringArrayList();
    }

    public static final Creator<LiveScaleImageModel> CREATOR = new Creator<LiveScaleImageModel>() {
        @Override
        public LiveScaleImageModel createFromParcel(Parcel in) {
            return new LiveScaleImageModel(in);
        }

        @Override
        public LiveScaleImageModel[] newArray(int size) {
            return new LiveScaleImageModel[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<String> getImgList() {
        return imgList;
    }

    public void setImgList(ArrayList<String> imgList) {
        this.imgList = imgList;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeStringList(imgList);
    }
}
