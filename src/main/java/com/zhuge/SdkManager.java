/*
 * Process-wide holder of the platform registration and its matching private key; SdkAuthClient
 * writes both together and other code reads them.
 */
package com.zhuge;

import link.here.btprotocol.http.api.bean.SdkRegisgerBean;

/**
 * Holds the app's registration with the lock platform and its signing key.
 */
public class SdkManager {
    public static SdkManager instance;

    public SdkRegisgerBean registerBean;
    /**
     * Hex SM2 private key whose public half was sent at registration.
     */
    public String signKey;

    public static synchronized SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }
        return instance;
    }

    public SdkRegisgerBean getRegisterBean() {
        return registerBean;
    }

    /**
     * Returns the same bean as getRegisterBean, which is null until a registration succeeds, so a
     * caller such as UserBindSdkCallback needs one first.
     */
    public SdkRegisgerBean getConfig() {
        return registerBean;
    }

    public String getSignKey() {
        return signKey;
    }

    /**
     * Both values are set in one synchronized call, so the bean and the key are replaced together.
     */
    public synchronized void setRegistration(SdkRegisgerBean registerBean, String signKey) {
        this.registerBean = registerBean;
        this.signKey = signKey;
    }
}
