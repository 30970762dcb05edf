/*
 * Describes one home-page banner entry. It is Serializable so it can be passed between components,
 * and it sorts by weight. fileType tells images from videos, and getPicture always yields a
 * string, never null.
 */
package com.obterex.fun.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * app首页Banner模型
 */
public class AppHomePageBannerModel implements Serializable, Comparable<AppHomePageBannerModel> {

    public int id;

    public String name;

    public String link;

    public String createBy;

    public String createTime;

    public int count;

    public int weight;

    /**
     * 0为图片
     */
    public int fileType;

    public int videoVersion;

    public Pictures pictures;

    public String video;


    /**
     * Any fileType other than 0 or 1 makes both isImage and isVideo return false.
     */
    public boolean isImage() {
        return fileType == 0;
    }

    public boolean isVideo() {
        return fileType == 1;
    }

    @Override
    public int compareTo(AppHomePageBannerModel appBannerModel) {
        // Ascending by weight: comparing a weight-3 banner with a weight-5 banner gives -2, so the
        // weight-3 banner sorts first.
        return weight - appBannerModel.weight;
    }

    static class Pictures implements Serializable {
        public String large;
        public String medium;
        public String small;
    }


    public String getPicture() {
        // Returns an empty string when pictures is null or has no large image, so callers need no
        // null check.
        if (pictures == null || TextUtils.isEmpty(pictures.large)) {
            return "";
        }
        return pictures.large;
    }
}
