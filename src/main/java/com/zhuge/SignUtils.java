/*
 * Builds request signatures and JSON bodies from string maps. generateSign sorts the keys
 * case-insensitively, joins each lowercased key with its non-empty value, appends a fixed salt and
 * returns the SHA-256 digest as lowercase hex. generateRequestJson copies every entry into a
 * JsonObject, empty ones included, so the body may hold fields that the signature leaves out.
 */
package com.zhuge;

import android.text.TextUtils;

import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignUtils {

    public static String buildSign(HashMap<String, String> argsMap) {
        return generateSign(argsMap);
    }

    public static String generateSign(Map<String, String> argsMap) {

        List<String> keyList = new ArrayList<String>(argsMap.keySet());

        // Keys compare by their lowercase form, so "A" and "a" rank equal, and the stable sort
        // keeps their HashMap iteration order.
        Collections.sort(keyList, new Comparator<Object>() {
            public int compare(Object o1, Object o2) {
                String str1 = o1.toString().toLowerCase();
                String str2 = o2.toString().toLowerCase();
                return str1.compareTo(str2);
            }
        });

        StringBuilder str = new StringBuilder();

        for (Object key : keyList) {
            String value = argsMap.get(key);
            // Null and empty values are skipped; for {b=2, A=1, c=} the string before the salt is
            // "a1b2".
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            str.append(String.valueOf(key).toLowerCase()).append(value);
        }

        str.append("YOUR_SIGN_SALT");

        return hexDigest(str.toString(), "SHA-256");
    }

    public static JsonObject toJsonObject(HashMap<String, String> hashMap){
        return generateRequestJson(hashMap);
    }

    public static JsonObject generateRequestJson(Map<String, String> hashMap){
        JsonObject jsonObject = new JsonObject();
        for(String key : hashMap.keySet()){
            jsonObject.addProperty(key,hashMap.get(key));
        }

        return jsonObject;
    }

    private static String hexDigest(String text, String algorithm) {
        MessageDigest msgDigest = null;
        try {
            msgDigest = MessageDigest.getInstance(algorithm);
            msgDigest.reset();
            msgDigest.update(text.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            System.out.println("NoSuchAlgorithmException caught!");
            System.exit(-1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] byteDigest = msgDigest.digest();

        StringBuffer digestHexStr = new StringBuffer();
        for (int i = 0; i < byteDigest.length; i++) {
            // Masking with 0xFF turns a negative byte into 0 to 255, and a one-digit result is
            // padded, so byte 0x0A becomes "0a" and the SHA-256 output is always 64 characters.
            if (Integer.toHexString(0xFF & byteDigest[i]).length() == 1) {
                digestHexStr.append("0").append(Integer.toHexString(0xFF & byteDigest[i]));
            } else {
                digestHexStr.append(Integer.toHexString(0xFF & byteDigest[i]));
            }
        }
        return digestHexStr.toString();
    }

}
