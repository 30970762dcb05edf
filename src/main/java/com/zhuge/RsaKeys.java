/*
 * Holds RSA public key material, chosen once at class load by Common.currentEnvironment. DEBUG
 * gets one pair of moduli, and every other environment gets the other pair. primaryKey is decoded
 * from Base64 and secondaryKey from hex. The exponent and charset name are the same for every
 * environment.
 */
package com.zhuge;

import com.chinaums.pppay.config.Environment;
import com.chinaums.pppay.util.ByteUtil;
import com.chinaums.pppay.util.Common;

// RSA密钥信息对象
public final class RsaKeys {

	// 公钥模
	public static byte[] primaryKey;

	// 第二组公钥模
	public static byte[] secondaryKey;

	// RSA指数
	public static byte[] exponent;

	// 字符集
	public static String charsetName;

	static {
		// 联调环境公钥模
		final String DEBUG_KEY = "xEnhGUsoTZBpTWr1EDFuV3vlVBcruXRIL66RJOcXxc3+nI1MV36bxw+029L6U3yZsqm9e84fCPDHly7XXFPx2j5wADK2DUlw7tVRDMJPI2499C6cPa4ROWFWcfJ+CbfbMfmYGvwdvHsTqZM3rl4slJpl7dSZjhxDWCIWYeGepY0=";
		// 生产环境公钥模
		final String PUBLIC_KEY = "1dVuVyISaR9TGd8y+0ZuCsCLn+sBtPf7moGur+sjIOFd8X/6j94alt7fRQHrN5Dsuqk76P8dhCohaeq3TJD1AssphAE6/wJo6EzAwBX6osjgCWFffNEYczA8mpIMR5TMeYXTEYUlFCRazL/oXuceWK71Ks0mXEGZT2MjHjYNP4k=";

		if (Common.currentEnvironment.equals(Environment.DEBUG)){
			primaryKey = Base64Util.decode(DEBUG_KEY);
		} else {
			primaryKey = Base64Util.decode(PUBLIC_KEY);
		}

		// The secondary modulus uses the same environment test, so both keys always come from the
		// same environment.
		if (Common.currentEnvironment.equals(Environment.DEBUG)) {
			// 联调环境
			String sencondaryKeyHex = "9e1f3460bee3886ec3aaf6ad8530a2a442214dea2211ffe069a9fb6822700abd64be681d0a5aaead41812ce9478b7e1bebdce0f7ded1d9ff46b3bddbda179749d175071c0829fb79959b75b008c83dff86fedad40ebe59c90c358dc5081ac63a1a5b4629bcfc8bb5ef945342a15bdef9a49fe82e53c25df77834baef97f5a89d";
			secondaryKey = ByteUtil.hexString2ByteArray(sencondaryKeyHex);
		} else {
			// 生产环境
			String sencondaryKeyHex = "e772a7ba31dc574f7adb3a0b8a05bc7780146fed534b72e2c921ab5e11791608d44212f323a3c233f8721cf8546ade8c4dc8162b79005489ee821b4d3875eb048f762359c077094cc013e1f85fb45068500d1e4b31a060eed42aede6f2872f3f4110adc443be174410618bf4b75e5122ea7e17ed3c1dd5929d3ae84c1c1c1295";
			secondaryKey = ByteUtil.hexString2ByteArray(sencondaryKeyHex);
		}

		exponent = Base64Util.decode("AQAB=");
		charsetName = "UTF-8";
	}

}
