package com.zhuge;

import android.content.Context;

import com.chinaums.mpos.net.MposLib;
import com.chinaums.pppay.DisplayViewPayActivity;
import com.chinaums.pppay.model.DefaultPayInfo;
import com.chinaums.pppay.model.PosInfo;
import com.chinaums.pppay.service.CardService;
import com.chinaums.pppay.util.Common;
import com.chinaums.pppay.util.StringUtil;
import com.chinaums.pppay.util.TPOSCommand;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

// 携带组名构造支付信息, 注意携带与非携带数据位差异导致返回格式差异
public final class PayDataBuilder {

	/**
	 * 调试数据组
	 * 0, 1, 2--使用对应的类内测试字符串
	 */
	public static int tag;

	/**
	 * debug模式
	 * true--使用类内测试字符串
	 * false--使用支付信息
	 */
	public static boolean debug;

	// 安全模式
	private static String securityModePayData(Context context, PosInfo posInfo, DefaultPayInfo payInfo, Boolean isCarryDataRelated) {
		// 1.构造MAC的信息码
		// 交易金额 10位
		String payAmount = StringUtil.stringToCustomLengthWithZero(posInfo.payAmount, 10, 0);
		// 安全模块号 16位
		String securityModuleNumWithZero = StringUtil.stringToCustomLengthWithZero(posInfo.securityModuleNum, 16, 0);
		// 应用版本号 8位
		String posVersionNumWithZero = StringUtil.stringToCustomLengthWithZero(posInfo.posVersionNum, 8, 0);

		String macInfoCode = "";
		if (debug) {
			if (tag == 0) {
				macInfoCode = "YOUR_MAC_SEED_0" + payAmount + securityModuleNumWithZero + posVersionNumWithZero + "000020009601101000000004435000359786053742145460011710308507FF";
			} else if (tag == 1) {
				macInfoCode = "YOUR_MAC_SEED_1" + payAmount + securityModuleNumWithZero + posVersionNumWithZero + "000070001422101000000002705800359786053742145460011710308507FF";
			} else if (tag == 2) {
				macInfoCode = "YOUR_MAC_SEED_2" + payAmount + securityModuleNumWithZero + posVersionNumWithZero + "000070001422101000000002705800359786053742145460011710308507FF";
			}
		} else {
			macInfoCode = "" + payInfo.seed + //
					payAmount + //
					securityModuleNumWithZero + //
					posVersionNumWithZero + //
					payInfo.usrsysid + //
					payInfo.accountNo + //
					Common.getDeviceId(context) + //
					"FF"; // 以FF结尾
		}

		// 2.生成MAC
		String mac = "";
		long time = System.currentTimeMillis() / 1000;
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		f.format(new Date(time * 1000));
		try {
			mac = MposLib.a(macInfoCode, time);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String tempPayData = "11" + mac;

		if (!isCarryDataRelated) {
			// 非携带场景补足15位
			return StringUtil.stringToCustomLengthWithChar(tempPayData, 15, 1, ' ');
		}

		return tempPayData;
	}

	public static String createPayData(PosInfo posInfo, DefaultPayInfo payInfo, Context context) {
		if (CardService.payDataMode == 0) {
			// 带组名场景 (TLV格式)

			int streamVolume = VolumeHelper.getStreamVolume(context);
			String text = DisplayViewPayActivity.codeText;
			if (!Common.isNullOrEmpty(text)) {
				if (streamVolume == 19) {
					return TPOSCommand.createTLVPayData("1", "00" + text, true, "", "");
				}
			}
			if (Common.isNullOrEmpty(payInfo.seed)//
					|| Common.isNullOrEmpty(posInfo.securityModuleNum)//
					|| Common.isNullOrEmpty(posInfo.posVersionNum)//
					|| Common.isNullOrEmpty(payInfo.usrsysid)//
					|| Common.isNullOrEmpty(payInfo.obfuscatedId)) {
				return null;
			}

			String payDataString = securityModePayData(context, posInfo, payInfo, true);
			return TPOSCommand.createTLVPayData("1", payDataString, false, payInfo.usrsysid, payInfo.obfuscatedId);
		} else {
			// 不带组名场景

			int streamVolume = VolumeHelper.getStreamVolume(context);
			String text = DisplayViewPayActivity.codeText;
			if (!Common.isNullOrEmpty(text)) {
				if (streamVolume == 19) {
					return "1" + StringUtil.stringToCustomLengthWithChar("00" + text, 15, 1, ' ');
				}
			}
			if (Common.isNullOrEmpty(payInfo.seed)//
					|| Common.isNullOrEmpty(posInfo.securityModuleNum)//
					|| Common.isNullOrEmpty(posInfo.posVersionNum)//
					|| Common.isNullOrEmpty(payInfo.usrsysid)//
					|| Common.isNullOrEmpty(payInfo.obfuscatedId)) {
				return null;
			}

			String payDataString = securityModePayData(context, posInfo, payInfo, false);
			if (debug) {
				if (tag == 0) {
					return "1" + payDataString + "000020009601y18E";
				} else if (tag == 1) {
					return "1" + payDataString + "000070001422QSs+";
				} else if (tag == 2) {
					return "1" + payDataString + "000070001422IXsg";
				}
			} else {
				return "1" + payDataString + payInfo.usrsysid + payInfo.obfuscatedId;
			}
		}
		return "";
	}

}
