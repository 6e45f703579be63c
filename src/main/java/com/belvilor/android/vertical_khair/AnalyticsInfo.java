/*
 * Supplies the app-specific values an AbstractClientInfo needs (MAC address, client tag and
 * version name) and defines the string codes that tag analytics events and pages. The value of
 * each constant, not its name, is what gets reported, so changing a value changes the data while
 * renaming a constant does not. No two constants here share a value, but several values are
 * prefixes of others ('st' of 'stp', 'adst' of 'adstp', 'pto' of 'pto_l', 'ldc' of 'ldcc'), so
 * codes can only be told apart by comparing whole strings. Most page codes start with 'p', but
 * 'guide', 'topics' and 'etopic' do not.
 */
package com.belvilor.android.vertical_khair;

import android.content.Context;

import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.analytics.AbstractClientInfo;
import com.belvilor.android.framework.utils.DeviceUtil;

/**
 * Fills in three hooks of AbstractClientInfo; the constants are static, so they can be used
 * without an instance.
 */
public class AnalyticsInfo extends AbstractClientInfo {

	/**
	 * Passes the Context unchanged to the AbstractClientInfo constructor.
	 */
	public AnalyticsInfo(Context context) {
		super(context);
	}

	/**
	 * Reads the address through DeviceUtil on every call; nothing is cached here.
	 */
	@Override
	protected String getMacAddress() {
		return DeviceUtil.getMacAddress();
	}

	/**
	 * Returns the fixed Config.CLIENT_TAG rather than a value read from the package.
	 */
	@Override
	protected String getAppName() {
		return Config.CLIENT_TAG;
	}

	/**
	 * Depends on WaquApplication.getInstance(), which stays null until WaquApplication.onCreate
	 * has run, so calling this earlier throws NullPointerException.
	 */
	@Override
	protected String getAppVersion() {
		return WaquApplication.getInstance().getVersionName();
	}
	
	/**
	 * 退出应用
	 */
	public static final String EVENT_EXIT = "et";
	/**
	 * 启动应用
	 */
	public static final String EVENT_LAUNCH = "lh";
	/**
	 * Has no doc comment; its code 'llt' is separate from the 'lh' of EVENT_LAUNCH, so the two are
	 * reported as different events.
	 */
	public static final String EVENT_LAUNCH_LIKE_TOPIC = "llt";
	/**
	 * 搜索
	 */
	public static final String EVENT_SEARCH = "search";
	/**
	 * 分享
	 */
	public static final String EVENT_SHARE = "sv";
	/**
	 * 分享app
	 */
	public static final String EVENT_SHARE_APP = "sva";
	/**
	 * 推荐页面
	 */
	public static final String PAGE_FLAG_HOME = "phome";
	/**
	 * 引导页面
	 */
	public static final String PAGE_FLAG_GUIDE = "guide";
	/**
	 * 点播页面
	 */
	public static final String PAGE_FLAG_TOPICS = "topics";
	/**
	 * 订阅编辑页面
	 */
	public static final String PAGE_FLAG_EDIT_TOPIC = "etopic";
	/**
	 * 欢迎页
	 */
	public static final String PAGE_FLAG_LAUNCH = "plaunch";
	/**
	 * 搜索结果页面
	 */
	public static final String PAGE_FLAG_SEARCH_RESULT = "psresult";
	/**
	 * Adds the '_l' suffix to 'psresult'. The same suffix appears on 'pto_l' and 'pplays_l', the
	 * other constants whose names end in LIKE.
	 */
	public static final String PAGE_FLAG_SEARCH_RESULT_LIKE = "psresult_l";
	/**
	 * 播放页面(大窗口)
	 */
	public static final String PAGE_FLAG_PLAY_BIG = "pplayb";
	/**
	 * 播放页面(小窗口)
	 */
	public static final String PAGE_FLAG_PLAY_SMALL = "pplays";
	/**
	 * 小窗口中播放列表页
	 */
	public static final String PAGE_FLAG_PLAY_SMALL_PL = "pplays_pl";
	/**
	 * 小窗口中喜欢页
	 */
	public static final String PAGE_FLAG_PLAY_SMALL_LIKE = "pplays_l";
	/**
	 * 小窗口中本地视频列表页
	 */
	public static final String PAGE_FLAG_PLAY_SMALL_LOCAL = "pplays_lv";
	/**
	 * 小窗口中相关频道页面
	 */
	public static final String PAGE_FLAG_PLAY_SMALL_TOPIC = "pplays_topic";
	/**
	 * 小窗口中相关列表页面
	 */
	public static final String PAGE_FLAG_PLAY_SMALL_RELATE_PL = "pplays_re_pl";
	/**
	 * 离线视频页面
	 */
	public static final String PAGE_FLAG_ZEROM = "pzerom";
	/**
	 * 订阅的播放页面
	 */
	public static final String PAGE_FLAG_TOPIC = "ptopic";
	/**
	 * 我的播放页面
	 */
	public static final String PAGE_FLAG_TOPIC_MY = "ptopic_my";
	/**
	 * 首页订阅最新视频页
	 */
	public static final String PAGE_FLAG_TOPIC_ORDER = "pto";
	/**
	 * 喜欢播放页面
	 */
	public static final String PAGE_FLAG_TOPIC_ORDER_LIKE = "pto_l";
	/**
	 * 推荐页面
	 */
	public static final String PAGE_FLAG_TOPIC_RE= "ptopic_recom";
	/**
	 * 频道(订阅和热度频道)主页地址
	 */
	public static final String PAGE_FLAG_TOPIC_RECOM = "ptr";
	/**
	 * 选择订阅页面
	 */
	public static final String PAGE_FLAG_CHOOSE_TOPIC = "pctopic";
	/**
	 * 通用web页面
	 */
	public static final String PAGE_FLAG_COMMON_WEBVIEW = "pcwv";
	/**
	 * 历史播放页面
	 */
	public static final String PAGE_FLAG_HIS = "phis";
	/**
	 * 收藏页面
	 */
	public static final String PAGE_FLAG_KEEPED = "pkeeped";
	/**
	 * 'pkeepedpl' is the 'pkeeped' value of PAGE_FLAG_KEEPED followed by 'pl', the same playlist
	 * ending used in 'pplays_pl' and 'pplays_re_pl'.
	 */
	public static final String PAGE_FLAG_KEEPED_PLAYLIST = "pkeepedpl";
	/**
	 * 播放列表页面
	 */
	public static final String PAGE_FLAG_PLAYLIST = "pplaylist";
	/**
	 * 设置页面
	 */
	public static final String PAGE_FLAG_SETTINGS = "psettings";
	/**
	 * 分享应用页面
	 */
	public static final String PAGE_FLAG_SHARE_APP = "psaaa";
	/**
	 * 热门搜索关键词
	 */
	public static final String PAGE_FLAG_SEARCH_HOT = "psearchhots";
	/**
	 * 反馈页面
	 */
	public static final String PAGE_FLAG_FEEDBACK = "pfb";
	/**
	 * 反馈会话页面
	 */
	public static final String PAGE_FLAG_FEEDBACK_SESSION = "pfbs";
	/**
	 * 用户意见反馈处理结果日志
	 */
	public static final String PAGE_FLAG_FEEDBACK_COMMON = "pfcommon";
	/**
	 * 营收点反馈日志
	 */
	public static final String PAGE_FLAG_FEEDBACK_POINT = "pfpoint";
	/**
	 * 搜索页面
	 */
	public static final String PAGE_FLAG_SEARCH = "psearch";
	/**
	 * 个人页面
	 */
	public static final String PAGE_FLAG_ME = "pme";
	/**
	 * 有新最新内容通知页面
	 */
	public static final String PAGE_FLAG_NOTIFY_LATEST_VIDEO = "pnlv";
	/**
	 * 零流量播放通知页面
	 */
	public static final String PAGE_FLAG_NOTIFY_OFFLINE_VIDEO = "pnov";
	/**
	 * Writes the page name out in full after the 'p' prefix, as 'psettings' and 'psearch' also do,
	 * instead of shortening it like 'pnlv' or 'ptr'.
	 */
	public static final String PAGE_FLAG_HEADLINE = "pheadline";
	/**
	 * 悬浮框收听页面
	 */
	public static final String PAGE_FLAG_FLOATING_LISTEN = "pfloatingl";
	/**
	 * 首页静默安装标识
	 */
	public static final String PAGE_FLAG_PHOME_INATALL = "phome_install";
	/**
	 * 播放页静默安装标识
	 */
	public static final String PAGE_FLAG_PLAY_INATALL = "pplay_install";
	/**
	 * 播放页启动标识
	 */
	public static final String PAGE_FLAG_PLAY_LAUNCH = "pplay_launch";
	/**
	 * 轮询视频页面
	 */
	public static final String PAGE_FLAG_POLLING_VIDEO = "ppv";
	/**
	 * 轮询消息页面
	 */
	public static final String PAGE_FLAG_POLLING_MESSAGE = "ppm";
	
	/**
	 * 视频变更清晰度
	 */
	public static final String EVENT_SWITCH_PLAY_MODE = "spm";
	/** 视频小窗口播放 */
	public static final String EVENT_PLAY_SMALL_WINDOW = "psw";
	/** 切换横竖屏播放 */
	public static final String EVENT_PLAY_SCREEN_SWITCH = "pss";
	/** 下次播放视频 */
	public static final String EVENT_PLAY_NEXT = "pn";
	/** 点击下次播放视频 */
	public static final String EVENT_PLAY_NEXT_CLICK = "pnc";
	/** 点击预览下一集，直接上报 */
	public static final String EVENT_CLICK_AUTO_PLAY_PREVIEW = "capp";
	/** 上次播放视频 */
	public static final String EVENT_PLAY_PRE = "pp";
	/** 点击上次播放视频 */
	public static final String EVENT_PLAY_PRE_CLICK = "ppc";
	/** seek播放视频 */
	public static final String EVENT_PLAY_SEEK = "pseek";
	/** 开始播放 */
	public static final String EVENT_START_PLAY = "stp";
	/** 停止播放 */
	public static final String EVENT_STOP_PLAY = "st";
	/** 播放错误重试 */
	public static final String EVENT_PLAY_ERROR_REPLAY = "per";
	/** 播放错误关闭 */
	public static final String EVENT_PLAY_ERROR_STOP = "pes";
	/** 播放loading信息 */
	public static final String EVENT_PLAY_LOADING_INFO = "pli";
	/** 移动网络下停止播放视频 */
	public static final String EVENT_PLAY_MOBILE_STOP = "pms";
	/** 播放视频失败 */
	public static final String EVENT_PLAY_VIDEO_FAILURE = "pvf";
	/** 点击播放按钮开始播放 */
	public static final String EVENT_PLAY_CLICK_START = "pcs";
	/** 点击播放暂停 */
	public static final String EVENT_PLAY_CLICK_PAUSE = "pcp";
	/** 开始加载视频流 */
	public static final String EVENT_PLAY_START_LOADING_STREAM = "psls";
	/**
	 * 收藏视频
	 */
	public static final String EVENT_LIST_ITEM_KEEP_VIDEO = "likv";
	/**
	 * 清除离线视频
	 */
	public static final String EVENT_SETTINGS_CLEAR_ZEROM = "scz";
	/**
	 * 更改存储位置
	 */
	public static final String EVENT_SETTINGS_CHANGE_SPACE = "c0s";
	
	/**
	 * 循环播放
	 */
	public static final String EVENT_PLAY_ACTION_LOOP = "pal";
	
	/**
	 * 慢速播放
	 */
	public static final String EVENT_PLAY_ACTION_SLOW = "pas";
	
	/** 前贴广告展示 */
	public static final String EVENT_PRE_PLAY_AD = "adpre";
	/** 前贴广告开始播放 */
	public static final String EVENT_PRE_START_PLAY = "pstp";
	/** 前贴广告停止播放 */
	public static final String EVENT_PRE_STOP_PLAY = "psp";
	/**
	 * 'cpsp' puts a leading 'c' before 'psp', which is the value of EVENT_PRE_STOP_PLAY. The same
	 * leading 'c' appears on the click codes 'capp', 'caz' and 'clv'.
	 */
	public static final String EVNET_CLICK_PRE_START_PLAY = "cpsp";
	/**
	 * The three EVENT_PRE_TO_PLAY_* codes share the stem 'ptp' and differ only in the last letter:
	 * 'e', 'i' and 'u', one for each of the END, ING and UN suffixes. Each full code is distinct,
	 * but they match each other on any shorter comparison.
	 */
	public static final String EVENT_PRE_TO_PLAY_END = "ptpe";
	public static final String EVENT_PRE_TO_PLAY_ING = "ptpi";
	public static final String EVENT_PRE_TO_PLAY_UN = "ptpu";
	/** 重新开始播放 */
	public static final String EVENT_RE_START_PLAY = "rsp";
	/** 监控播放广告 */
	public static final String EVENT_START_PLAY_AD = "adstp";
	/**
	 * Ends the 'adstp' ad-start code with its trailing 'p' dropped, the same pattern as the plain
	 * playback pair 'stp' and 'st'. This makes 'adst' a prefix of 'adstp'.
	 */
	public static final String EVENT_STOP_PLAY_AD = "adst";
	/** 监控点击广告 */
	public static final String EVENT_CLICK_PLAY_AD = "adcli";
	/**
	 * 'adcli_con' is the 'adcli' click code with a '_con' suffix, and it is reported as a separate
	 * value from 'adcli'.
	 */
	public static final String EVENT_CLICK_CON_PLAY_AD = "adcli_con";
	/** 预览模式点击静音按钮，直接上报 */
	public static final String EVENT_PREVIEW_MUTE = "prem";
	
	/**
	 * 各页面显示的列表频道id
	 */
	public static final String EVENT_LIST_DISPLAY_CIDS = "ldc";
	/**
	 * 各页面显示的列表频道id的点击
	 */
	public static final String EVENT_LIST_DISPLAY_CIDS_CLICK = "ldcc";
	/**
	 * 各页面显示的列表视频id
	 */
	public static final String EVENT_LIST_DISPLAY_WIDS = "ldw";
	/**
	 * 各页面显示的列表视频id的点击
	 */
	public static final String EVENT_LIST_DISPLAY_WIDS_CLICK = "ldwc";
	/**
	 * 各页面显示的列表广告id
	 */
	public static final String EVENT_LIST_DISPLAY_ADIDS = "addis";
	/*** 广告与应用统计 ***/
	/** 广告展示 */
	public static final String EVENT_AD_DISPLAY_PKG = "adp";
	/** 广告下载 */
	public static final String EVENT_DOWNLOAD_AD_PKG = "addls";
	/** 广告点击 */
	public static final String EVENT_AD_CLICK_PKG = "acp";
	/** 广告安装 */
	public static final String EVENT_AD_INSTALL_PKG = "aip";

	/**
	 * 点击列表更多按钮事件
	 */
	public static final String EVENT_LIST_ITEM_MORE_CLICK = "limc";
	/**
	 * Shares the 'li' start and final 'c' with 'limc' above, differing from it only in the middle
	 * letter.
	 */
	public static final String EVENT_LIST_ITEM_TOPIC_CLICK = "litc";
	/**
	 * 删除视频事件
	 */
	public static final String EVENT_LIST_ITEM_DELTE = "lid";
	
	/**
	 * 离线视频点击事件，点击进入播放器播放
	 */
	public static final String EVENT_LIST_OFFLINE_CLICK = "loc";
	/**
	 * 列表预览重播事件
	 */
	public static final String EVENT_LIST_REPLAY_PREVIEW = "lpp";
	/**
	 * 自动离流量点击事件
	 */
	public static final String EVENT_CLICK_AUTO_ZEROM = "caz";
	/**
	 * 本地视频点击事件
	 */
	public static final String EVENT_CLICK_LOCAL_VIDEOS = "clv";
	/**
	 * 'slv' differs from the local-video click code 'clv' only in its first letter.
	 */
	public static final String EVENT_SEND_LOCAL_VIDEOS = "slv";
	/**
	 * 进入频道页面事件
	 */
	public static final String EVENT_ENTER_CHANNEL_PAGE = "ec";
	/**
	 * 搜索结果点击事件
	 */
	public static final String EVENT_SEARCH_RESULT_CLICK = "src";
	/**
	 * 'srtc' inserts a 't' into the search-result click code 'src', so the two never collide under
	 * whole-string comparison.
	 */
	public static final String EVENT_SEARCH_RESULT_TOPIC_CLICK = "srtc";
	/**
	 * 滤过历史视频和收藏视频的播放事件
	 */
	public static final String EVENT_FILTER_FAV_HIS_TRANSPORT = "ffht";
	/**
	 * 最新推荐板块视频点击事件
	 */
	public static final String EVENT_LATEST_VIDEO_CLICK = "lvc";
	/**
	 * 喜欢频道点击事件
	 */
	public static final String EVENT_LIKE_TOPIC_CLICK = "ltc";
	/**
	 * 取消喜欢频道点击事件
	 */
	public static final String EVENT_UNDO_LIKE_TOPIC_CLICK = "ultc";
	
	/**
	 * 搜索结果事件
	 */
	public static final String EVENT_SEARCH_RESULT = "sr";
	/**
	 * 历史搜索关键词点击事件
	 */
	public static final String EVENT_SEARCH_HISTORY_CLICK = "shisc";
	/**
	 * 热门搜索关键词点击事件
	 */
	public static final String EVENT_SEARCH_HOTS_CLICK = "shc";
	/**
	 * 语音搜索点击事件
	 */
	public static final String EVENT_SEARCH_VOICE_CLICK = "svc";
	/**
	 * 首页搜索点击事件
	 */
	public static final String EVENT_HOME_SEARCH_CLICK = "hsc";
	/**
	 * 意见反馈发送点击事件
	 */
	public static final String EVENT_FEEDBACK_SEND_CLICK = "fsc";
	/**
	 * 意见反馈入口点击事件
	 */
	public static final String EVENT_FEEDBACK_ENTRY_CLICK = "fec";
	/**
	 * 零流量播放视频大小统计
	 */
	public static final String EVENT_ZEROM_SIZE_COUNT = "zsc";
	/**
	 * 首页开关零流量播放
	 */
	public static final String EVENT_HOME_SWITCH_ZEROM = "hsz";
	/**
	 * 'hwl' starts with 'h' like the other home-screen codes 'hsc' and 'hsz'.
	 */
	public static final String EVENT_HOME_WAIT = "hwl";
	/**
	 * 列表播放添加到收藏夹
	 */
	public static final String EVENT_BULK_KEEP_PLAYLIST = "bkpl";
	/**
	 * 列表播放从收藏中移出
	 */
	public static final String EVENT_UNKEEP_PLAYLIST = "ukpl";
	/**
	 * 'bsc' stands apart from 'sv' and 'sva', the values used by the other share events.
	 */
	public static final String EVENT_BLUTOOTH_SHARE_CLICK = "bsc";
	
	/**
	 * 轮询消息接收
	 */
	public static final String EVNET_POLLING_MSG_ACCEPT = "pma";
	/**
	 * 轮询消息点击
	 */
	public static final String EVNET_POLLING_MSG_CLICK = "pmc";
	
	/**
	 * 强制推荐安装
	 */
	public static final String EVENT_FORCE_RECOMM_INSTALL = "frin";
	/**
	 * 强制推荐安装跳过
	 */
	public static final String EVENT_FORCE_RECOMM_INSTALL_SKIP = "friskip";
	/**
	 * 强制推荐安装关闭
	 */
	public static final String EVENT_FORCE_RECOMM_INSTALL_CLOSE = "fric";
	/**
	 * 强制推荐安装后启动
	 */
	public static final String EVENT_FORCE_RECOMM_INSTALL_LAUNCH = "fril";
	/**
	 * 强制推荐安装后未启动
	 */
	public static final String EVENT_FORCE_RECOMM_INSTALL_UNLAUNCH = "friu";
	/**
	 * 强制推荐导入的开始
	 */
	public static final String EVENT_FORCE_RECOMM_IMPORT_START = "fris";
	/**
	 * 强制推荐导入的结束
	 */
	public static final String EVENT_FORCE_RECOMM_IMPORT_END = "frie";
	
}
