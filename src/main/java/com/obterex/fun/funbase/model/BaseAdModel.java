/*
 * Serializable ad record whose pictures may be absent. getPicture yields only the large image URL,
 * and compareTo orders ads by ascending weight.
 */
package com.obterex.fun.funbase.model;

import android.text.TextUtils;

import java.io.Serializable;

public class BaseAdModel implements Serializable, Comparable<BaseAdModel> {
    public int id;
    public String name;
    public String location;
    public int count;
    public int type;
    public Pictures pictures;
    public String createTime;
    public String createBy;
    public String link;
    public int weight;
    public String suffixInfo;

    public String getPicture() {
        if (pictures != null && !TextUtils.isEmpty(pictures.large)) {
            return pictures.large;
        }
        // Empty string, never null, when pictures or its large URL is missing; medium and small
        // are not consulted.
        return "";
    }

    static class Pictures implements Serializable {
        public String medium;
        public String small;
        public String large;
    }

    @Override
    public int compareTo(BaseAdModel o) {
        // Subtraction gives ascending order; for example, weights 3 and 7 give -4, so the first ad
        // sorts before the second.
        return this.weight - o.weight;
    }
}
