/*
 * Gathers static helpers for the app: app and device info, environment base URLs, dial and view
 * intents, number and money formatting, internal-file storage and WeChat mini-program launching.
 * Methods without a Context parameter reach the application through getAppContext, which delegates
 * to BaseApplication, so they need the application to exist first. Shared state lives in the
 * lazily created main-thread Handler and in PrefsCache entries under client_jwt, UUID and
 * PHONE_NUMBER. The environment choice flows from isUatEnv into every base-URL getter and into the
 * default channel.
 */
package com.zhuge;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obterex.fun.funbase.BaseApplication;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.vasdolly.helper.ChannelReaderUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {

    /**
     * Looks up this app's own PackageInfo with no flags and returns its versionName; an empty
     * string comes back when the package manager is missing or the lookup throws
     * NameNotFoundException.
     */
    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        String version = "";
        if (packageManager == null) {
            return version;
        }

        try {
            PackageInfo packageInfo =
                    packageManager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Delegates to ContextCompat, which resolves the color against the context's theme on newer
     * API levels.
     */
    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    /**
     * Reads the default display's metrics into a fresh DisplayMetrics and returns widthPixels; 0
     * signals that the window service or its default display is unavailable, so callers dividing
     * by the result must check for it.
     */
    public static int getScreenWidth(Context mContext) {
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        if (wm == null || wm.getDefaultDisplay() == null) {
            return 0;
        }
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * Same lookup as getScreenWidth but returns heightPixels, again 0 when no display can be
     * reached.
     */
    public static int getScreenHeight(Context mContext) {
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        if (wm == null || wm.getDefaultDisplay() == null) {
            return 0;
        }
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    /**
     * 判断包名的app是否安装
     *
     * @param packageName 包名
     */
    public static boolean isPackageInstalled(Context context, String packageName) {

        // getApplicationInfo throws NameNotFoundException for an unknown package, so reaching the
        // return below means the package was found.
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    public static Context getAppContext() {
        return BaseApplication.getAppContext();

    }

    /**
     * Tests the FLAG_DEBUGGABLE bit of the app's ApplicationInfo flags; any exception while
     * reading them is swallowed and the answer stays false.
     */
    public static boolean isDebuggable(Context context) {
        boolean debuggable = false;

        try {
            ApplicationInfo appinfo = context.getApplicationInfo();
            debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {

        }

        return debuggable;
    }

    /**
     * Reports virtual keys unless the device claims both a hardware back key and a hardware home
     * key, so a device with only one of them still counts as having virtual keys.
     */
    public static boolean hasVirtualKeys() {
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
        return !(hasBackKey && hasHomeKey);
    }


    /**
     * Created lazily by runOnMainThread and bound to the main Looper, then reused by every later
     * post.
     */
    private static Handler mainHandler;

    // 各个模块的BaseUrl
    public static String getPmsBaseUrl() {
        // Each base-URL getter picks the staging host when isUatEnv is true and the production
        // host otherwise, then returns whatever HostSetting.resolve gives back for that default.
        return HostSetting.resolve(isUatEnv() ? "http://pms-inner-gateway.idc-uat.intranet.example/" : "https://pms-inner-gateway.m.corp.example/");
    }

    public static String getFunliveBaseUrl() {
        return HostSetting.resolve(isUatEnv() ? "http://funlive.m.uat.staging.example/" : "https://funlive.m.corp.example/");
    }

    public static String getFunworkBaseUrl() {
        return HostSetting.resolve(isUatEnv() ? "http://funwork.uat.staging.example/" : "https://funwork.m.corp.example/");
    }

    public static String getUserBaseUrl() {
        return HostSetting.resolve(isUatEnv() ? "http://user.m.uat.staging.example/" : "https://user.m.corp.example/");
    }

    public static String getFunsuperBaseUrl() {
        return HostSetting.resolve(isUatEnv() ? "http://funsuper.uat.staging.example/" : "https://funsuper.m.corp.example/");
    }

    public static String getAcBaseUrl() {
        return HostSetting.resolve(isUatEnv() ? "http://ac.uat.staging.example/" : "https://ac.m.corp.example/");
    }

    public static String getPayBaseUrl() {
        return HostSetting.resolve(isUatEnv() ? "https://pay.uat.staging.example/" : "https://pay.m.corp.example/");
    }

    /**
     * Feeds all seven base-URL getters and getDefaultChannel; true selects the staging hosts and
     * the dev channel.
     */
    public static boolean isUatEnv() {
        return false;
    }

    public static boolean isDevBuild() {
        return false;
    }

    /**
     * Opens the dialer prefilled with the given Uri without placing the call;
     * FLAG_ACTIVITY_NEW_TASK is added because the activity is started from the application context
     * rather than from an Activity.
     */
    public static void dialPhone(Uri phoneNumber) {
        Intent i = new Intent(Intent.ACTION_DIAL, phoneNumber);
        i.setFlags(i.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
        getAppContext().startActivity(i);
    }


    /**
     * 判断host是否属于当前模块环境
     */
    public static boolean isHostMatchesEnv(String host, String subDomain) {
        // Classifies the host by the first environment marker it contains, checked in the order
        // uat, then test1 through test5, and then requires the host to contain subDomain joined to
        // that environment's suffix; funlive alone carries an extra m. segment on uat. For
        // example, host funlive.m.uat.staging.example with subDomain funlive gives true, while an
        // empty host or one with no marker, such as a production host, gives false.
        if (!TextUtils.isEmpty(host)) {
            if (host.contains("uat")) {
                // uat
                String format = "%s.uat.staging.example";
                if ("funlive".equals(subDomain)) {
                    format = "%s.m.uat.staging.example";
                }
                return host.contains(String.format(format, subDomain));
            } else if (host.contains("test1")) {
                String format = "%s.test1.staging.example";
                return host.contains(String.format(format, subDomain));
            } else if (host.contains("test2")) {
                String format = "%s.test2.staging.example";
                return host.contains(String.format(format, subDomain));
            } else if (host.contains("test3")) {
                String format = "%s.test3.staging.example";
                return host.contains(String.format(format, subDomain));
            } else if (host.contains("test4")) {
                String format = "%s.test4.staging.example";
                return host.contains(String.format(format, subDomain));
            } else if (host.contains("test5")) {
                String format = "%s.test5.staging.example";
                return host.contains(String.format(format, subDomain));
            }
        }
        return false;
    }

    /**
     * Replaces each run of three, four and four digits with the first three digits, four asterisks
     * and the last four, so 13812345678 becomes 138****5678; null, empty or shorter input comes
     * back unchanged.
     */
    public static String maskPhoneNumber(String phoneNumber) {
        String maskedPhone = phoneNumber;
        if (!TextUtils.isEmpty(phoneNumber)) {
            Pattern p = Pattern.compile("(\\d{3})\\d{4}(\\d{4})");
            Matcher m = p.matcher(phoneNumber);
            maskedPhone = m.replaceAll("$1****$2");
        }
        return maskedPhone;
    }

    /**
     * Hands the Uri to whichever activity handles ACTION_VIEW; NEW_TASK is required because the
     * start comes from the application context.
     */
    public static void openUri(Uri uri) {
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
        viewIntent.setFlags(viewIntent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
        getAppContext().startActivity(viewIntent);
    }

    /**
     * Unlike openUri, this starts from the caller's context and adds no task flag, leaving task
     * placement to that context.
     */
    public static void openUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * The class lock makes racing first calls create a single Handler; the post happens outside
     * the lock and always queues the Runnable for a later turn of the main looper, even when
     * called on the main thread.
     */
    public static void runOnMainThread(Runnable action) {
        // runOnUiThread
        synchronized (CommonUtils.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }

        mainHandler.post(action);
    }

    /**
     * Treats the user as logged in whenever the cached client_jwt is anything other than the empty
     * string; only that exact value counts as logged out.
     */
    public static boolean isLoggedIn() {
        String jwt = PrefsCache.getInstance().getString("client_jwt");
        return !"".equals(jwt);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dpToPx(Context context, double dpValue) {
        // Multiplies by the display density and adds 0.5 before the int cast to round to nearest:
        // 10 dp at density 2.75 gives 27.5 + 0.5, so 28 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int pxToDp(Context context, float pxValue) {
        // Inverse of dpToPx with the same half-up rounding: 100 px at density 3 gives 33.33 + 0.5,
        // truncated to 33 dp.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Only views whose layout params support margins are changed; requestLayout makes the new
     * margins take effect, and other views are left untouched without any signal.
     */
    public static void setViewMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * Returns the value cached in PrefsCache under UUID and derives and stores one only when that
     * value is empty; an exception during derivation is logged and leaves the value read from the
     * cache in place.
     */
    public static String getDeviceUuid(Context mContext) {
        Context appContext = mContext.getApplicationContext();
        String deviceUuid = String.valueOf(PrefsCache.getInstance().getString("UUID"));
        try {
            if (TextUtils.isEmpty(deviceUuid)) {
                final TelephonyManager tm = (TelephonyManager) mContext
                        .getSystemService(Context.TELEPHONY_SERVICE);
                String tmDevice = "";
                String tmSerial = "";
                String androidId = "";
                // Without READ_PHONE_STATE the device id and SIM serial stay empty strings, so
                // only the Android ID varies the result; string concatenation turns a null return
                // from these calls into the text null.
                if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED) {
                    tmDevice = "" + tm.getDeviceId();
                    tmSerial = "" + tm.getSimSerialNumber();
                }

                androidId = ""
                        + android.provider.Settings.Secure.getString(
                        appContext.getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
                // The Android ID hash fills the high 64 bits, and the low 64 bits take the device
                // id hash shifted into their top 32 bits, OR'd with the SIM serial hash.
                UUID deviceUuid1 = new UUID(androidId.hashCode(),
                        ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
                deviceUuid = deviceUuid1.toString();

                // Persisting the result lets later calls skip the derivation and return the same
                // identifier.
                PrefsCache.getInstance().putString("UUID", deviceUuid);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        if (TextUtils.isEmpty(deviceUuid)) {
            //实在获取不到，返回全0
            return "00000000-0000-0000-0000-000000000000";
        } else {
            return deviceUuid;
        }
    }

    /**
     * Reads the packaging channel through ChannelReaderUtil using the application context; a
     * thrown exception and an empty result both fall back to getDefaultChannel, so the result is
     * never empty.
     */
    public static String getChannel(Context context) {
        String channel = null;
        try {
            channel = ChannelReaderUtil.getChannel(getAppContext());
        } catch (Exception e) {
            e.printStackTrace();
            channel = getDefaultChannel();
        }
        if (TextUtils.isEmpty(channel)) {
            channel = getDefaultChannel();
        }
        return channel;
    }

    /**
     * Channel used when none is packaged, chosen by isUatEnv.
     */
    private static String getDefaultChannel() {
        return isUatEnv() ? "fun_life_dev" : "fun_life_company";
    }

    /**
     * Formats a numeric string with thousands grouping. It keeps no decimals when the text has no
     * dot, one when exactly one digit follows the dot, and two otherwise: 1234.5 gives 1,234.5 and
     * 1234.567 gives 1,234.57. Unparseable text is returned as is, and null comes back as the text
     * null through the concatenation in the catch.
     */
    public static String formatNumberString(String numString) {
        String ret = "";
        try {
            String numStr = numString;
            //得到num后面几位小数位
            int pointNum = numStr.length() - numStr.indexOf(".") - 1;
            DecimalFormat myFormatter;
            // indexOf returns -1 without a dot and 0 for a leading dot, so only a dot after at
            // least one digit selects a decimal pattern; pointNum is meaningful only in that
            // branch.
            if (numStr.indexOf(".") > 0) {
                if (pointNum == 0) {
                    myFormatter = new DecimalFormat("###,##0.");
                } else if (pointNum == 1) {
                    myFormatter = new DecimalFormat("###,##0.0");
                } else {
                    myFormatter = new DecimalFormat("###,##0.00");
                }

            } else {
                myFormatter = new DecimalFormat("###,##0");
            }
            // Grouping and decimal symbols follow the default locale, because DecimalFormat is
            // built with that locale's symbols.
            ret = myFormatter.format(Double.parseDouble(numStr));
        } catch (Exception e) {
            ret = "" + numString;
        }
        return ret;

    }


    /**
     * 格式化带小数输入框的钱 最多支持保留两位
     */
    public static String formatDecimalAuto(double mony) {
        //num转成string类型
        String ret = "";
        try {
            // String.valueOf always includes a decimal point for finite doubles, so trailing zeros
            // are stripped first to learn how many decimals matter: 12.0 becomes 12 and prints as
            // 12, 1234.5 prints as 1,234.5, and 1234.567 keeps two places as 1,234.57.
            String numStr = stripTrailingZeros(String.valueOf(mony));
            //得到num后面几位小数位
            int pointNum = numStr.length() - numStr.indexOf(".") - 1;
            DecimalFormat myFormatter;
            if (numStr.indexOf(".") > 0) {
                if (pointNum == 0) {
                    myFormatter = new DecimalFormat("###,##0.");
                } else if (pointNum == 1) {

                    myFormatter = new DecimalFormat("###,##0.0");
                } else {

                    myFormatter = new DecimalFormat("###,##0.00");
                }
            } else {

                myFormatter = new DecimalFormat("###,##0");
            }
            ret = myFormatter.format(mony);

        } catch (Exception e) {
            ret = "" + mony;
        }
        return ret;
    }


    /**
     * 格式化带小数输入框的钱 最多支持保留两位
     */
    public static String formatMoney(double mony) {
        //num转成string类型
        String ret = "";
        try {
            // Unlike formatDecimalAuto, whole values also get two decimal places, so 12.0 prints
            // as 12.00, 12.5 as 12.50 and 1234.567 as 1,234.57.
            String numStr = stripTrailingZeros(String.valueOf(mony));
            //得到num后面几位小数位
            int pointNum = numStr.length() - numStr.indexOf(".") - 1;
            DecimalFormat myFormatter;
            if (numStr.indexOf(".") > 0) {
                if (pointNum == 0) {
                    myFormatter = new DecimalFormat("###,##0.");
                } else {
                    myFormatter = new DecimalFormat("###,##0.00");
                }
            } else {

                myFormatter = new DecimalFormat("###,##0.00");
            }
            ret = myFormatter.format(mony);

        } catch (Exception e) {
            ret = "" + mony;
        }
        return ret;
    }

    /**
     * Applies only to text with a dot after the first character: the first replacement removes the
     * whole run of trailing zeros and the second drops a dot left dangling, so 12.500 becomes 12.5
     * and 3.0 becomes 3, while 100 stays 100.
     */
    public static String stripTrailingZeros(String num) {
        if (num != null) {
            if (num.indexOf(".") > 0) {
                num = num.replaceAll("0+?$", "");
                num = num.replaceAll("[.]$", "");
            }
        }
        return num;

    }

    /**
     * 最多保留两位小数
     */
    public static String formatUpToTwoDecimals(double num) {
        String ret = "";
        try {
            // The optional # digits drop trailing zeros, so 3.14159 gives 3.14 and 2.0 gives 2,
            // with rounding done in DecimalFormat's default half-even mode.
            DecimalFormat decimalFormat = new DecimalFormat("#.##");
            ret = decimalFormat.format(num);

        } catch (Exception e) {
            ret = "" + num;
        }

        return ret;
    }

    /**
     * 保留两位小数
     */
    public static String formatTwoDecimalsFixed(double num) {
        String ret = "";
        try {
            // The fixed 0.00 pattern pads to two places and rounds half-even: 2 gives 2.00 and
            // 3.456 gives 3.46.
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            //格式化小数，不足的补0
            ret = decimalFormat.format(num);

        } catch (Exception e) {
            ret = "" + num;
        }

        return ret;
    }


    /**
     * Null or empty text and anything Double.valueOf rejects all yield 0.0, so callers cannot tell
     * a parse failure from a real zero; the result is boxed from a primitive and is never null.
     */
    public static Double parseDoubleSafe(String num) {
        double ret = 0.00;
        try {
            ret = TextUtils.isEmpty(num) ? 0.00 : Double.valueOf(num);
        } catch (Exception e) {
            ret = 0.00;
        }
        return ret;
    }


    /**
     * 算出固定行数的recyclerView的显示高度是否会超过屏幕高度
     * 或者
     * 单行布局
     */
    public static boolean exceedsScreenHeight(Context context, int pagerCount, int maxRowCount, int ITEM_HEIGHT) {

        // A missing context is answered with true, the same outcome as content that does not fit.
        if (context == null) {
            return true;
        }

        //计算出item的显示高度
        double itemHeight = pagerCount * dpToPx(context, maxRowCount * 0.5);

        //获取屏幕的高度
        int screenHeight = getScreenHeight(context);


        //计算出的高度不小于屏幕剩余高度
        int padding = CommonUtils.dpToPx(context, ITEM_HEIGHT / 2.0f);
        // Content height is pagerCount times half of maxRowCount in dp, and it must stay below the
        // screen height minus half of ITEM_HEIGHT in dp. At density 2 with pagerCount 3,
        // maxRowCount 100 and ITEM_HEIGHT 48 on a 1920 px screen, content is 3 times 100 = 300 px
        // against 1920 - 48 = 1872 px, so the result is false.
        return (itemHeight >= (screenHeight - padding));
    }


    /**
     * 保存内部存储
     *
     * @param fileName 文件名
     * @param content  内容
     */
    public static void writeInternalFile(String fileName, String content) {
        // Opens the file in MODE_PRIVATE, which replaces any existing content, and writes through
        // the platform default charset, matching readInternalFile; failures are only printed, so
        // callers get no signal that the write did not happen.
        FileOutputStream outputStream = null;
        BufferedWriter writer = null;
        try {
            outputStream = getAppContext().openFileOutput(fileName, Context.MODE_PRIVATE);
            writer = new BufferedWriter(new OutputStreamWriter(outputStream));
            writer.write(content);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the writer first flushes its buffer into the stream; the stream is then
            // closed directly as well, which covers the case where the writer was never created.
            try {
                if (writer != null) {
                    writer.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 读取内部存储的文件
     *
     * @param fileName 文件名字
     * @return 文件内容
     */
    public static String readInternalFile(String fileName) {
        // readLine strips line terminators and the lines are appended back to back, so a file
        // holding a, newline, b reads as ab; a missing file or a read error yields whatever was
        // collected, which is an empty string if nothing was read.
        StringBuilder content = new StringBuilder();
        FileInputStream in = null;
        BufferedReader reader = null;
        try {
            in = getAppContext().openFileInput(fileName);
            reader = new BufferedReader(new InputStreamReader(in));
            String line = "";
            try {
                while ((line = reader.readLine()) != null) {
                    content.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return content.toString();
    }

    /**
     * 删除 Internal
     */
    public static void deleteInternalFile(String fileName) {
        // deleteFile's boolean result is ignored, so a missing file and a successful delete look
        // the same to the caller.
        try {
            getAppContext().deleteFile(fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开小程序
     *
     * @param jumpUrl 小程序链接
     */
    public static void openMiniProgram(Context context, String jumpUrl) {

        // Stops with a toast when WeChat is not installed, so no request is sent in that case.
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        boolean installed = api.isWXAppInstalled();
        if (!installed) {
            ToastUtils.showToast("打开小程序需要安装微信哦～");
            return;
        }

        Uri uri = Uri.parse(jumpUrl);
        String mpappid = uri.getScheme();
        String mppath = uri.getHost();
        String path = uri.getPath();
        String query = uri.getQuery();
        String miniprogramType = uri.getQueryParameter("miniprogramType");

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        try {
            req.userName = mpappid; // 小程序的原始id
            req.path = mppath + path + (TextUtils.isEmpty(query) ? "" : "?" + query); //拉起小程序页面的可带参路径，不填默认拉起小程序首页
            // Types 0 to 2 pass through. A value outside that range, a missing value, or a
            // non-numeric value that makes parseInt throw all fall back to the release type, and
            // userName and path are already set before any throw.
            if (!TextUtils.isEmpty(miniprogramType)) {
                int type = Integer.parseInt(miniprogramType);
                if (type < 0 || type > 2) {
                    req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                } else {
                    req.miniprogramType = type;
                }
            } else {
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
            }
        } catch (Exception e) {
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;

        }

        api.sendReq(req);
    }


    /**
     * 打开小程序
     * 带手机号的
     *
     * @param jumpUrl 小程序链接
     */
    public static void openMiniProgramWithPhone(Context context, String jumpUrl) {
        // The cached PHONE_NUMBER is Base64-decoded into text in the default charset and appended
        // as a mobile query parameter; when no number is cached, nothing is opened at all.
        String phoneNumber = PrefsCache.getInstance().getStringOrDefault("PHONE_NUMBER", "");
        if (!TextUtils.isEmpty(phoneNumber)) {
            openMiniProgram(context, jumpUrl + "?mobile=" + new String(Base64.decode(phoneNumber, Base64.DEFAULT)));

        }
    }


}
