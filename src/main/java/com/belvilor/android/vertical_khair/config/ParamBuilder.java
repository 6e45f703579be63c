/*
 * Collects HTTP request parameters as an ordered list of name-value pairs. The constructor seeds
 * fields shared by all requests: timestamp, partner, app name, version, a hash and sid. The append
 * overloads then add request-specific pairs. getParamList hands out the list for
 * WaquAPI.parseGetUrl, which writes the pairs in insertion order.
 */
package com.belvilor.android.vertical_khair.config;

import android.text.TextUtils;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 参数辅助类.
 */

public class ParamBuilder {

    public static final int PAGE_SIZE = 10;//默认分页大小
    public static final int PAGE_SIZE_BIG = 5;//默认分页大小
    public static final int PLAYLIST_SIZE = 50;//默认查询下一合集视频个数

    public static final String SIZE = "size";
    public static final String PAGE = "page";
    public static final String POS = "pos";
    public static final String START = "start";
    public static final String SID = "sid";//用户关联ID ，非设备ID，如为未登录状态，则为设备ID，登录状态为用户ID
    /**
     * An ArrayList keeps insertion order and allows repeated names. Appending an existing name
     * adds a second pair rather than replacing the first.
     */
    private ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

    public ParamBuilder() {
        // The same ts string is used for the ts pair and inside the hash input, so the two always
        // agree.
        String ts = String.valueOf(System.currentTimeMillis());
        params.add(new BasicNameValuePair("ts", ts));//时间戳
        params.add(new BasicNameValuePair("partner", Config.PARTNER_ID));//合作商ID
        params.add(new BasicNameValuePair("appName", Config.CLIENT_TAG));//应用标示
        params.add(new BasicNameValuePair("appV", Application.getInstance().getVersionName()));//版本号
        params.add(new BasicNameValuePair("hash", Config.generalPbKey(Application
                .getInstance().getPackageName()
                + Config.CLIENT_TAG + ts)));

        // 用户关联ID ，非设备ID，如为未登录状态，则为设备ID，登录状态为用户ID
        String sid = PrefsUtil.getStringPrefs(Constants.LOGIN_UID, "");
        // The MAC address is used when no login uid is stored, including when the stored value is
        // the empty default.
        if (TextUtils.isEmpty(sid)) {
            sid = DeviceUtil.getMacAddress();
        }
        params.add(new BasicNameValuePair(SID, sid));
    }

    /**
     * 添加参数
     */
    public void append(String n, String v) {
        // Values that StringUtil.isNull rejects are dropped without adding any pair.
        if (!StringUtil.isNull(v)) {
            params.add(new BasicNameValuePair(n, v));
        }
    }

    /**
     * 添加参数
     */
    public void append(String n, long v) {
        // The numeric overloads always add a pair, even for zero or negative values. For example,
        // the double 2.0 becomes the string 2.0.
        params.add(new BasicNameValuePair(n, String.valueOf(v)));
    }

    /**
     * 添加参数
     */
    public void append(String n, int v) {
        params.add(new BasicNameValuePair(n, String.valueOf(v)));
    }

    /**
     * 添加参数
     */
    public void append(String n, double v) {
        params.add(new BasicNameValuePair(n, String.valueOf(v)));
    }

    public List<NameValuePair> getParamList() {
        // Returns the live list rather than a copy, so later append or clear calls show through to
        // the caller.
        return params;
    }

    public void clear() {
        // Also removes the seeded base fields such as ts, hash and sid. Nothing in this class adds
        // them back.
        params.clear();
    }
}
