/*
 * Both classes are Serializable, so a whole share request can go into an Intent or Bundle; the
 * nested DataBean must be Serializable too, or serialising the outer object fails. Neither
 * declares serialVersionUID, so it is computed from the class shape, and any field change makes
 * older serialised forms unreadable.
 */
package com.obterex.fun.funbase.model;

import java.io.Serializable;

/**
 * What a page shares: link, title, text and image url.
 */
public class WebShareModel implements Serializable {

    private String callbackId;
    private DataBean data;

    public String getCallbackId() {
        return callbackId;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {
        private String url;
        private String title;
        private String text;
        /**
         * One string, not a list, despite the plural name.
         */
        private String images;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getImages() {
            return images;
        }

        public void setImages(String images) {
            this.images = images;
        }
    }
}
