/*
 * Keeps bind state as string entries in one private SharedPreferences file. Each key is a prefix
 * and the huid, joined by underscores to the lock MAC or pid where there is one. BST beans go in
 * as Gson JSON and come back as new objects. Writes use apply, so reads see them at once while the
 * disk write finishes in the background. prefs() needs HereLinkManager to hold a context first.
 */
package com.zhuge;

import android.content.Context;
import android.content.SharedPreferences;

import link.here.btprotocol.HereLinkManager;
import link.here.btprotocol.http.api.bean.UserBstBean;
import link.here.btprotocol.utils.GsonUtil;

/**
 * Persistent bind state: each user's app and secret randoms, each user's BST per lock, and each
 * user's bind key per lock MAC.
 */
public class BindStateStore {
    public static BindStateStore instance;

    public static synchronized BindStateStore getInstance() {
        if (instance == null) {
            instance = new BindStateStore();
        }
        return instance;
    }

    public SharedPreferences prefs() {
        return HereLinkManager.getInstance().getContext().getSharedPreferences("herelink_bind_state", Context.MODE_PRIVATE);
    }

    public void saveBindKey(String huid, String lockMac, String key) {
        prefs().edit().putString("bindKey_" + huid + "_" + lockMac, key).apply();
    }

    public String getBindKey(String huid, String lockMac) {
        // For huid u1 and MAC AA:BB the key is "bindKey_u1_AA:BB"; a missing key gives "" rather
        // than null.
        return prefs().getString("bindKey_" + huid + "_" + lockMac, "");
    }

    public void saveAppRandom(String huid, String random) {
        prefs().edit().putString("appRandom_" + huid, random).apply();
    }

    public String getAppRandom(String huid) {
        return prefs().getString("appRandom_" + huid, "");
    }

    public void saveSecretRandom(String huid, String random) {
        prefs().edit().putString("secretRandom_" + huid, random).apply();
    }

    public String getSecretRandom(String huid) {
        return prefs().getString("secretRandom_" + huid, "");
    }

    public void saveUserBst(String huid, String pid, UserBstBean bean) {
        prefs().edit().putString("bst_" + huid + "_" + pid, GsonUtil.createGsonString(bean)).apply();
    }

    public UserBstBean getUserBst(String huid, String pid) {
        String json = prefs().getString("bst_" + huid + "_" + pid, null);
        // A missing entry returns null, so callers must check for it.
        return json == null ? null : GsonUtil.changeGsonToBean(json, UserBstBean.class);
    }
}
