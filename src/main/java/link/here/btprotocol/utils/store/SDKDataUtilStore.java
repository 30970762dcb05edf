package link.here.btprotocol.utils.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.zhuge.StoredLockMac;

import java.util.ArrayList;
import java.util.List;

import link.here.btprotocol.HereLinkManager;
import link.here.btprotocol.utils.GsonUtil;

/**
 * The SDK's persistent data: the locks to reconnect, the last cached platform answers and the time
 * host2 was last used.
 */
public class SDKDataUtilStore {
    public static final String MAC_LIST = "mac_list";
    public static final String HOST2_TIME = "host2_time";

    public static SharedPreferences prefs() {
        return HereLinkManager.getInstance().getContext().getSharedPreferences("herelink_sdk_data", Context.MODE_PRIVATE);
    }

    public static synchronized List<StoredLockMac> getMacAddress() {
        List<StoredLockMac> list = GsonUtil.changeGsonToType(prefs().getString(MAC_LIST, "[]"),
                new TypeToken<List<StoredLockMac>>() { }.getType());
        return list == null ? new ArrayList<StoredLockMac>() : list;
    }

    /**
     * Adds a lock, or renames it when its MAC is already stored.
     */
    public static synchronized void addMacAddress(String mac, String name) {
        List<StoredLockMac> list = getMacAddress();
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getMac().equals(mac)) {
                list.remove(i);
            }
        }
        list.add(new StoredLockMac(mac, name));
        prefs().edit().putString(MAC_LIST, GsonUtil.createGsonString(list)).apply();
    }

    public static synchronized void clearMacAddress() {
        prefs().edit().remove(MAC_LIST).apply();
    }

    public static void saveLastHttpResponesDataCmd(String key, String json) {
        prefs().edit().putString("http_" + key, json).apply();
    }

    public static String getLastHttpResponesDataCmd(String key) {
        return prefs().getString("http_" + key, "");
    }

    public static void saveLastHost2DataTime(String time) {
        prefs().edit().putString(HOST2_TIME, time).apply();
    }

    /**
     * "yyyy-MM-dd HH:mm:ss"; long ago when host2 was never used.
     */
    public static String getLastHost2DataTime() {
        return prefs().getString(HOST2_TIME, "1970-01-01 00:00:00");
    }
}
