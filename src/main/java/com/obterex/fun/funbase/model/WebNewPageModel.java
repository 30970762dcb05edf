/*
 * Read-only bean: its private fields have getters only, so they can be filled only by reflection.
 */
package com.obterex.fun.funbase.model;

/**
 * Parameters of the page's newPage call.
 */
public class WebNewPageModel {

    private String callbackId;
    private DataBean data;

    public String getCallbackId() {
        return callbackId;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String url;
        private String title;
        /**
         * Both flags read false when the call leaves them out.
         */
        private boolean showNavigationBar;
        private boolean showHeadBottomLine;
        /**
         * Kept as the string that was sent; nothing here interprets it.
         */
        private String historyState;

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }

        public boolean isShowNavigationBar() {
            return showNavigationBar;
        }

        public boolean isShowHeadBottomLine() {
            return showHeadBottomLine;
        }

        public String getHistoryState() {
            return historyState;
        }
    }
}
