/*
 * Plain public-field holder for one announcement: its texts, id, push time, picture and redirect
 * URL.
 */
package com.obterex.fun.funbase.model;

public class BaseAnnouncementModel {
    public String title;
    public String description;
    public String content;
    public String id;
    public String pushTime;
    public String picture;
    public String redirectUrl;
}
