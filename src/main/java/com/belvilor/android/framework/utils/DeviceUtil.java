/*
 * Reports device traits and supplies identifiers for the running app. Navigation-bar presence is
 * fixed once at class load, while the phone and combined-bar checks query telephony on each call.
 * Device id, IMSI and MAC each read a SharedPreferences entry through PrefsUtil first, and fall
 * back to a system service only while that entry is empty. Any non-empty result is stored, so
 * later calls skip the service. When no MAC is readable, a generated id takes its place; it is
 * kept in a file on external storage and cached under its own key.
 */
package com.belvilor.android.framework.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.belvilor.android.framework.Application;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashSet;
import java.util.Random;

public class DeviceUtil {
    /**
     * Computed once in the static block below and never changed afterwards, so hasNavBar() does no
     * work per call.
     */
    static final boolean hasNavBar;

    static {
        HashSet<String> devicesWithoutNavBar = new HashSet<>();
        devicesWithoutNavBar.add("HTC One V");
        devicesWithoutNavBar.add("HTC One S");
        devicesWithoutNavBar.add("HTC One X");
        devicesWithoutNavBar.add("HTC One XL");
        // True only when CommonUtil.hasICS() holds and Build.MODEL is not one of the four names
        // above; the set lookup is case-sensitive, so "HTC One X" is excluded but "HTC ONE X" is
        // not.
        hasNavBar = CommonUtil.hasICS() && !devicesWithoutNavBar.contains(Build.MODEL);
    }

    public static boolean hasNavBar() {
        return hasNavBar;
    }

    /**
     * Returns false when telephony reports PHONE_TYPE_NONE, and also when fetching or querying the
     * service throws, since the exception is only logged.
     */
    public static boolean isPhone() {
        boolean isPhone = false;
        try {
            TelephonyManager manager = (TelephonyManager) Application.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            if (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
                isPhone = true;
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return isPhone;
    }

    public static boolean hasCombBar() {
        // Holds for non-phone devices on API levels 11 (HONEYCOMB) through 16 (JELLY_BEAN)
        // inclusive; a non-phone device on API 17 gets false.
        return !isPhone() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static String getDeviceId() {
        // The stored value wins; telephony is asked only while the "deviceId" entry is empty.
        String deviceId = PrefsUtil.getStringPrefs("deviceId", "");
        if (StringUtil.isNull(deviceId)) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) Application.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = telephonyManager.getDeviceId();
                // Only non-empty results are stored, so an empty reply is requested again on the
                // next call.
                if (!StringUtil.isNull(deviceId)) {
                    PrefsUtil.saveStringPrefs("deviceId", deviceId);
                }
            } catch (Exception e) {
                // Any failure here, such as a missing permission, yields an empty string instead
                // of propagating.
                deviceId = "";
                LogUtil.e(e);
            }
        }
        return deviceId;
    }

    public static String getImsi() {
        String imsi = PrefsUtil.getStringPrefs("imsi", "");
        if (StringUtil.isNull(imsi)) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) Application.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
                imsi = telephonyManager.getSubscriberId();
                if (!StringUtil.isNull(imsi)) {
                    PrefsUtil.saveStringPrefs("imsi", imsi);
                }
            } catch (Exception e) {
                imsi = "";
                LogUtil.e(e);
            }
        }
        return imsi;
    }

    public static String getMacAddress() {
        // Same cache-then-service pattern as getDeviceId, under the "mac" key.
        String wqid = PrefsUtil.getStringPrefs("mac", "");
        if (StringUtil.isNull(wqid)) {
            try {
                WifiManager wifiManager = (WifiManager) Application.getInstance().getSystemService(Context.WIFI_SERVICE);
                WifiInfo mInfo = wifiManager.getConnectionInfo();
                wqid = mInfo.getMacAddress();
                if (!StringUtil.isNull(wqid)) {
                    // For "AA:BB:CC:DD:EE:FF" the colons are removed, and "aabbccddeeff" is the
                    // value saved.
                    wqid = wqid.replaceAll(":", "");
                    PrefsUtil.saveStringPrefs("mac", wqid.toLowerCase());
                } else {
                    // An empty MAC, like a failure below, switches to the generated fallback id
                    // from getDefaultMac.
                    wqid = getDefaultMac();
                }
            } catch (Exception e) {
                LogUtil.e(e);
                wqid = getDefaultMac();
            }
        }
        return wqid;
    }

    private static String getDefaultMac() {
        // The fallback is cached under "default_mac", so loadSid runs only until an id has been
        // saved there.
        String wid = PrefsUtil.getStringPrefs("default_mac", "");
        if (StringUtil.isNull(wid)) {
            wid = loadSid();
            PrefsUtil.saveStringPrefs("default_mac", wid);
        }
        return wid;
    }

    private static String loadSid() {
        String sid = "";
        // Reads the first line of the sid file in the ".waqu" folder of external storage, or
        // creates that file holding "wq" plus a random int; a nextInt of -42 gives "wq-42".
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File sdCardDir = Environment.getExternalStorageDirectory();
            String sidDir = sdCardDir.getAbsolutePath() + File.separator + ".waqu";
            File sidDirFile = new File(sidDir);
            if (!sidDirFile.exists()) {
                sidDirFile.mkdirs();
            }
            File sidFile = new File(sidDir, "sid");

            FileReader fr = null;
            FileWriter fw = null;
            BufferedReader br = null;
            try {
                if (!sidFile.exists()) {
                    sidFile.createNewFile();
                    // Random.nextInt covers the full int range, so the id may contain a minus
                    // sign.
                    sid = "wq" + new Random().nextInt();
                    fw = new FileWriter(sidFile);
                    fw.write(sid);
                    fw.flush();
                } else {
                    fr = new FileReader(sidFile);
                    br = new BufferedReader(fr);
                    sid = br.readLine();
                }
            } catch (Exception e) {
                LogUtil.e(e);
            } finally {
                // Errors while closing are logged and swallowed; the sid read or written above is
                // still returned.
                try {
                    if (fr != null) {
                        fr.close();
                    }
                    if (br != null) {
                        br.close();
                    }
                    if (fw != null) {
                        fw.close();
                    }
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
        }
        // Regenerates when storage is not mounted or the file step failed before sid was set; this
        // id is returned without being written to the file.
        if (StringUtil.isNull(sid)) {
            sid = "wq" + new Random().nextInt();
        }
        return sid;
    }
}
