/*
 * Shared constants for this package: request codes from 100 to 109, string keys and separators.
 * ParamBuilder reads LOGIN_UID as a preference key, and Settings writes FLAG_APP_EXIT as one. Each
 * value is a compile-time constant, so code that uses it holds a copy of the value. Changing a key
 * string therefore changes which stored entry is read or written.
 */
package com.belvilor.android.vertical_khair.config;

public class Constants {
    /**
     * 请求代码常量
     */
    public static final int REQUEST_FLAG_PLAY = 100;			//跳到播放页面Flag
    /**
     * The request codes run 100 to 109 with no gaps or repeats, so each one is distinct. A new
     * code should take a value that is not already used, for example 110.
     */
    public static final int REQUEST_FLAG_SETTINGS = 101;		//设置页面Flag
    public static final int REQUEST_FLAG_FEEDBACK_CENTER = 102;	//反馈中心Flag
    public static final int REQUEST_FLAG_TOPIC_VIDEOS = 103;	//频道页面Flag
    public static final int REQUEST_FLAG_CHOOSE_TOPIC = 104;	//选择频道
    public static final int REQUEST_FLAG_EDIT_TOPIC = 105;		//编辑频道
    public static final int REQUEST_FLAG_SEARCH = 106;			//搜索页Flag
    public static final int REQUEST_FLAG_SEARCH_RESULT = 107;	//搜索结果页Flag
    public static final int REQUEST_FLAG_HEADLINE = 108;		//最新资讯Flag
    public static final int REQUEST_FLAG_PLAYLIST = 109;		//合集播放列表Flag

    /**
     * 常量KEY
     */
    public static final String FLAG_APP_LAUNCH_COUNT = "flag_app_launch_count";//记录应用启动次数
    public static final String FLAG_LATEST_LAUNCH_DATE = "flag_latest_launch_date";//记录最新应用启动日期
    public static final String FLAG_GUIDE = "flag_guide"; //指导页Flag
    /**
     * Settings.initData writes false to this key every time it runs, after its first-run cleanup
     * check.
     */
    public static final String FLAG_APP_EXIT = "flag_app_exit"; // 应用退出
    public static final String FLAG_PRE_AUTO_ROTATE = "flag_pre_auto_rotate";		//重力感应
    public static final String FLAG_PRE_VIEW_MUTE = "flag_pre_view_mute";		//视频预览静音

    public static final String CURRENT_AD = "current_apk";				//广告文件
    public static final String STOP_AD_LOAD_SERVICE = "stop_ad_load_service";  //是否关闭广告更新服务
    public static final String AD_DATA = "ad_data";					//广告数据

    public static final String POLL_PUSH_MESSAGE = "poll_push_message";//轮询消息
    public static final String HARDWARE_DECODER_WHITE_LIST = "hardware_decoder_white_list";
    public static final String EXTRA_TOPIC_FROM_RECOM_LIKE = "extra_topic_from_recom_like";//从浏览更多过来

    public static final String FLAG_FETCH_FEEDBACK_INFO = "flag_fetch_feedback_info";//对外反馈新消息是否有更新
    public static final String FLAG_FEEDBACK_CONTACT = "flag_feedback_contact";//反馈联系方式
    public static final String FLAG_INVITE_RULE_READ = "flag_invite_rule_read";//规则是否已经阅读
    public static final String FLAG_SYNC_LIKE_TOPIC = "flag_sync_like_topic";

    public static final String FLAG_UNREAD_INFO_DATA = "flag_unread_info_data";
    public static final String FLAG_LATEST_HIS_TIME = "flag_latest_his_time";//记录最新记录时间
    public static final String FLAG_LATEST_RECOM_WIDS = "flag_latest_recom_wids";//记录最新推荐
    public static final String FLAG_AUTO_PLAY_NEXT = "flag_auto_play_next";//连播模式
    public static final String LOGIN_SNS = "login_sns";//登录来源
    public static final String LOGIN_NICKNAME = "login_nickname";//登录昵称
    public static final String LOGIN_USER_CODE = "login_user_code";//登录用户code
    public static final String LOGIN_LOGO = "login_logo";//登录logo
    /**
     * ParamBuilder reads this key with an empty default. If it is empty, the sid request parameter
     * falls back to the device MAC address.
     */
    public static final String LOGIN_UID = "login_uid";//登录id

    /**
     * These are single-character separators. A part that itself contains the separator character
     * cannot be split back apart unambiguously.
     */
    public static final String ANALY_CTAG_SPLIT = "#";
    public static final String ANALY_WID_SPLIT = "~";

    /**
     * File-name suffix ending in .apk.
     */
    public static final String APK_AFTER_STR = "_prom.apk";

    /**
     * Keys named ACTION_ are plain strings. Sender and receiver must use the same constant for the
     * two to match.
     */
    public static final String ACTION_SHARE_SUCCESS = "action_share_success";
    public static final String ACTION_FB_CENTER_POLLING = "action_fb_center_polling";

    public static final String APP_FORCE_INSTALL_TAG = "force_install_tag";
    public static final String APP_FORCE_INSTALL_VIDEO = "force_install_video";

    /**
     * The type of value that each extra key carries is decided where the key is used.
     */
    public static final String EXTRA_MESSAGE = "extra_message";
    public static final String EXTRA_VIDEO = "extra_video";
    public static final String EXTRA_PLAYLIST = "extra_playlist";
    public static final String EXTRA_INTEGER = "extra_integer";
    public static final String EXTRA_BOOLEAN = "extra_boolean";
    public static final String EXTRA_TOPIC_CHANGE_LIKE = "extra_topic_change_like";
    public static final String EXTRA_POLLING_MSG = "extra_polling_msg";
    public static final String EXTRA_PLAY_PAGE_ACTION = "extra_play_page_action";
}
