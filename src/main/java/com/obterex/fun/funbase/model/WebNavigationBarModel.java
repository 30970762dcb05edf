package com.obterex.fun.funbase.model;

import java.util.List;

public class WebNavigationBarModel {

    public DataBean data;
    public String callbackId;

    /**
     * navigationBarButtons stays null, not empty, when never assigned, so check before iterating.
     */
    public static class DataBean {
        public String title;
        public List<NavigationBarButtonsBean> navigationBarButtons;

        public static class NavigationBarButtonsBean {
            public String buttonImage;
            public String buttonText;
            public String buttonStyle;
            public String id;
        }
    }
}
