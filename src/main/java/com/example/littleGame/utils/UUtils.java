/*
 * Static helpers for the device's identity and the clipboard: a temporary open id kept in
 * PersistenceData, a Wi-Fi hardware address, and a JSON summary of both with device details.
 */
package com.example.littleGame.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.example.littleGame.model.PersistenceData;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

public class UUtils {
    /** The current user's id, known once the login has answered. */
    public static String _openid;

    public static String get_android_info(Context context) {
        // Asking for the summary creates the temporary id when none exists yet.
        JSONObject info = new JSONObject();
        info.put("openid", getAndroidTempOpenId(context));
        info.put("mac", getMacAddress());
        info.put("brand", Build.BRAND);
        info.put("model", Build.MODEL);
        info.put("os_version", Build.VERSION.RELEASE);
        info.put("package", context.getPackageName());
        return info.toJSONString();
    }

    /** The id this device stands under until the server gives one back; made once and kept. */
    public static String getAndroidTempOpenId(Context context) {
        String openid = PersistenceData.getInstance().getTempOpenId();
        // Only the first call ever generates a random UUID; later calls, in this run or the next,
        // return the stored one.
        if (openid == null) {
            openid = UUID.randomUUID().toString();
            PersistenceData.getInstance().setTempOpenId(openid);
        }
        return openid;
    }

    public static String getMacAddress() {
        try {
            // Takes the first interface whose name starts with wlan and that has a 6-byte address;
            // any exception, or no match, ends in the fixed string below.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = networkInterface.getHardwareAddress();
                if (address != null && address.length == 6 && networkInterface.getName().startsWith("wlan")) {
                    StringBuilder mac = new StringBuilder();
                    for (byte b : address) {
                        // Upper-case hex, two digits a byte, joined by colons: bytes 0x0A and -1
                        // give "0A:FF", since the formatter treats a negative byte as unsigned.
                        mac.append(mac.length() > 0 ? ":" : "").append(String.format("%02X", b));
                    }
                    return mac.toString();
                }
            }
        } catch (Exception ignored) {
        }
        return "02:00:00:00:00:00";
    }

    public static void setPtimatyClip(Context context, String text) {
        // Replaces whatever clip is current with text, as plain text labelled "id".
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("id", text));
    }
}
