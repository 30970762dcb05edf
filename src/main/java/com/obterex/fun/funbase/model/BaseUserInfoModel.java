/*
 * Serializable holder of one user's profile: contact details, location ids, points, flags and
 * image URLs. All fields are public and set without checks. point and availablePointAmount are
 * separate ints, and no relation between them is enforced here.
 */
package com.obterex.fun.funbase.model;

import java.io.Serializable;

public class BaseUserInfoModel implements Serializable{
    public String faceUrl;
    public String maritalStatus;
    public String education;
    public String fax;
    public String country;
    public int cityId;
    public String registeredTime;
    public String gender;
    public String wechat;
    public int provinceId;
    public String name;
    public String level;
    public String portraitUrl;
    public int point;
    public String email;
    public String birthday;
    public String nickname;
    public boolean status;
    public int availablePointAmount;
    public String mobile;
    public String telephone;
    public boolean hasOrders;
    public int userId;
    public String qq;
    public boolean hasPassword;
}
