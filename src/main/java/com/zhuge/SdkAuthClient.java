/*
 * Registers this app with the lock platform, or reuses the registration SdkManager already holds.
 * authorize answers 1 at once when the held bean has the same app key and bid. Otherwise it makes
 * an EC key pair on EcCrypto's domain and sends the uncompressed public point with device details
 * through LockApiManager.registerSdk. On success it stores the bean and the private key in
 * SdkManager before answering.
 */
package com.zhuge;

import android.os.Build;
import android.text.TextUtils;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.util.encoders.Hex;

import java.security.SecureRandom;

import link.here.btprotocol.LockApiExecuteCallBack;
import link.here.btprotocol.SdkExecuteCallBack;
import link.here.btprotocol.http.api.bean.SdkRegisgerBean;

/**
 * Registers the app with the lock platform (app/register) under a business key and bid, with a
 * fresh SM2 signing key, and keeps the registration in SdkManager. Later calls for the same key and
 * bid answer from what it holds. 1 is success; failures keep the platform's or transport's code.
 */
public class SdkAuthClient {
    public static SdkAuthClient instance;

    public static synchronized SdkAuthClient getInstance() {
        if (instance == null) {
            instance = new SdkAuthClient();
        }
        return instance;
    }

    public void authorize(final String businessKey, final String bid, final SdkExecuteCallBack callBack) {
        SdkRegisgerBean held = SdkManager.getInstance().getRegisterBean();
        if (held != null && TextUtils.equals(held.getAppKey(), businessKey) && TextUtils.equals(held.getBid(), bid)) {
            callBack.result(1, "注册成功");
            return;
        }
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(EcCrypto.domainParams, new SecureRandom()));
        AsymmetricCipherKeyPair pair = generator.generateKeyPair();
        // The private scalar is zero-padded to 64 hex digits, so the key string always has a fixed
        // length; a value of 0x1f becomes 62 zeros followed by 1f.
        final String privateHex = String.format("%064x", ((ECPrivateKeyParameters) pair.getPrivate()).getD());
        // getEncoded(false) gives the uncompressed point: a 04 prefix byte followed by both
        // coordinates.
        String publicHex = Hex.toHexString(((ECPublicKeyParameters) pair.getPublic()).getQ().getEncoded(false));
        LockApiManager.registerSdk(businessKey, bid, publicHex, Build.FINGERPRINT, Build.MODEL, Build.MANUFACTURER, "",
                Build.VERSION.RELEASE, Build.DEVICE, new LockApiExecuteCallBack<SdkRegisgerBean>() {
                    @Override
                    public void result(int code, String message, SdkRegisgerBean bean) {
                        // Code 0 with a null bean still counts as failure and becomes -2001; any
                        // other code reaches the caller unchanged.
                        if (code != 0 || bean == null) {
                            callBack.result(code == 0 ? -2001 : code, message);
                            return;
                        }
                        // The key is stored only after the platform accepts its public half, so a
                        // failed attempt leaves the previous registration in place.
                        SdkManager.getInstance().setRegistration(bean, privateHex);
                        callBack.result(1, message);
                    }
                });
    }
}
