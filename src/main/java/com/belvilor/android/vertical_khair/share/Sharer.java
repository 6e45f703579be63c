/*
 * Shows a chooser of share targets and sends a video's title and link to WeChat, Weibo, QQ or
 * QZone through their agent singletons, then logs an analytics event. getApps builds the chooser
 * list, including each platform only when its app key or ID string resource is non-empty. share
 * wraps that list in an AlertDialog and maps the clicked entry's label back to a SHARE_TYPE
 * constant. shareVideoBy formats the link and dispatches it. The Chinese label strings are the
 * only link between getApps and the click handler, so they must match exactly.
 */
package com.belvilor.android.vertical_khair.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.image.ImageCache;
import com.belvilor.android.framework.store.model.AppInfo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.share.sina.SinaAgent;
import com.belvilor.android.vertical_khair.share.tencent.TencentAgent;
import com.belvilor.android.vertical_khair.ui.adapters.AppsAdapter;
import com.belvilor.android.vertical_khair.wxapi.WXAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Sharer {

    /**
     * A type value is also written into the share link's "from" parameter and into the analytics
     * "target" field.
     */
    public static final int SHARE_TYPE_WX = 0;
    public static final int SHARE_TYPE_WX_FRIEND = 1;
    public static final int SHARE_TYPE_QQ = 2;
    public static final int SHARE_TYPE_SINA_WEIBO = 3;
    public static final int SHARE_TYPE_QZONE = 4;
    public static final int SHARE_TYPE_RENREN = 5;
    public static final int SHARE_TYPE_TENCENT_WEIBO = 6;
    public static final int SHARE_TYPE_BLUTOOTH = 7;

    /**
     * The first %s takes the video wid and the second takes the share type number; for example,
     * type 1 ends the link with "from=app_video_1".
     */
    private static String shareVideoUrl = "http://www.belvilor.com/vshare/index.php?appname=" + Config.CLIENT_TAG + "&wid=%s&from=app_video_%s";

    /**
     * QQ and QZone thumbnails use this prefix with the wid appended.
     */
    private static final String shareVideoImgUrl = "http://picstat.belvilor.com/is/img/";

    @SuppressWarnings("deprecation")
    private static void shareVideoBy(int type, Activity from, Video v, String tid, String refer) {
        // When offline, only a toast is shown and no analytics event is logged.
        if (!NetworkUtil.isConnected(from)) {
            CommonUtil.showToast(from, R.string.net_error, 0);
            return;
        }
        switch (type) {
            case SHARE_TYPE_SINA_WEIBO:
                // Weibo gets a single text: the title with HTML decoded by Html.fromHtml, followed
                // directly by the link.
                SinaAgent.getInstance().sendMsgToSinaWeibo(
                        from, Html.fromHtml(v.title) + String.format(shareVideoUrl, v.wid, type));
                break;
            case SHARE_TYPE_WX:
            case SHARE_TYPE_WX_FRIEND:
                // The WeChat thumbnail is read from the image disk cache file named with the cache
                // hash key plus ".0". decodeFile returns null when the file is absent, and that
                // null bitmap is passed on.
                String imgPath = ImageCache.hashKeyForDisk(ImageUtil.getImgUrl(v)) + ".0";
                File img = new File(FileHelper.getImagesDir(), imgPath);
                Bitmap bmp = BitmapFactory.decodeFile(img.getPath());
                // The final flag is true only for the moments target, SHARE_TYPE_WX_FRIEND.
                WXAgent.sendMsgToWx(Html.fromHtml(v.title).toString(), bmp,
                        from.getString(R.string.weixi_app_about), String.format(shareVideoUrl, v.wid, type), type == SHARE_TYPE_WX_FRIEND);
                break;
            case SHARE_TYPE_QQ:
                TencentAgent.getInstance().sendMsgToQQ(from, Html.fromHtml(v.title).toString(),
                        from.getString(R.string.weixi_app_about), shareVideoImgUrl + v.wid, String.format(shareVideoUrl, v.wid, type));
                break;
            case SHARE_TYPE_QZONE:
                TencentAgent.getInstance().sendMsgToQZone(from, Html.fromHtml(v.title).toString(),
                        from.getString(R.string.weixi_app_about), shareVideoImgUrl + v.wid, String.format(shareVideoUrl, v.wid, type));
                break;
            // This case also receives -1 from an unmatched label; nothing is sent, but the event
            // below is still logged with target -1.
            default:
                break;
        }
        // Logged for every type that reaches here, including ones that sent nothing.
        Analytics.getInstance().event("sv", "wid:" + v.wid,
                "tid:" + tid, "refer:" + refer, "target:" + type);
    }

    public static void share(final Activity from, final Video v, final String tid, final String refer) {
        final List<AppInfo> list = getApps(from);
        final AppsAdapter adapter = new AppsAdapter(from);
        adapter.setList(list);
        AlertDialog.Builder builder = new AlertDialog.Builder(from);
        builder.setTitle("请选择");
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // "which" indexes the same list the adapter shows, so the label of the clicked row
                // decides the target.
                String label = list.get(which).label.toString();
                int shareTo = -1;
                if (label.equals("分享给微信好友")) {
                    shareTo = SHARE_TYPE_WX;
                } else if (label.equals("分享到微信朋友圈")) {
                    shareTo = SHARE_TYPE_WX_FRIEND;
                } else if (label.equals("分享到QQ")) {
                    shareTo = SHARE_TYPE_QQ;
                } else if (label.equals("分享到微博")) {
                    shareTo = SHARE_TYPE_SINA_WEIBO;
                } else if (label.equals("分享到QQ空间")) {
                    shareTo = SHARE_TYPE_QZONE;
                }
                shareVideoBy(shareTo, from, v, tid, refer);
            }
        });
        builder.show();
    }

    /**
     * Capacity 6, but at most five entries are added, in this order: WeChat friend, WeChat
     * moments, Weibo, QQ, QZone. Example: with only the Sina key set, the list holds one "分享到微博"
     * entry, a click gives which 0, and that maps to SHARE_TYPE_SINA_WEIBO.
     */
    public static List<AppInfo> getApps(Context context) {
        List<AppInfo> shares = new ArrayList<AppInfo>(6);
        if (!StringUtil.isNull(Application.getInstance().getString(R.string.weixin_appid))) {
            shares.add(new AppInfo(context.getResources().getDrawable(R.drawable.ic_sns_wechat), "分享给微信好友"));
            shares.add(new AppInfo(context.getResources().getDrawable(R.drawable.ic_sns_friend), "分享到微信朋友圈"));
        }
        if (!StringUtil.isNull(Application.getInstance().getString(R.string.sina_wb_appkey))) {
            shares.add(new AppInfo(context.getResources().getDrawable(R.drawable.ic_sns_weibo), "分享到微博"));
        }
        if (!StringUtil.isNull(Application.getInstance().getString(R.string.tencent_hl_appid))) {
            shares.add(new AppInfo(context.getResources().getDrawable(R.drawable.ic_sns_qq), "分享到QQ"));
            shares.add(new AppInfo(context.getResources().getDrawable(R.drawable.ic_sns_qzone), "分享到QQ空间"));
        }

        return shares;
    }
}
