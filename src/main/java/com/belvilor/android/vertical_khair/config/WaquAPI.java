/*
 * Backend URL templates, most with %s slots for the caller to fill, plus two helpers.
 * getThumbnailUrl builds an image path from a wid by splitting its first seven characters into
 * folders. parseGetUrl turns a list of name-value pairs, such as ParamBuilder.getParamList, into a
 * GET URL. It appends the pairs to the base URI in list order as an encoded query string.
 */
package com.belvilor.android.vertical_khair.config;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * API
 */

public class WaquAPI {
	
	//图片服务器host
	public static final String IMGHOST = "http://img.videoapp.example/";
	
	// host
	public static final String HOST = "http://videoapp.example/";
	
	//hots query api
	public static final String HOTS_QUERY = HOST + "v2/m/and/%s/hq.json";
	
	//video search suggestions
	public static final String SEARCH_TIPS = HOST + "v2/m/and/%s/ss.json";
	
	//video search
	public static final String SEARCH_VIDEOS = HOST + "v2/m/and/%s/s.json";
	
	//vertical relate videos
	public static final String RELATE_VIDEOS = HOST + "v2/m/and/%s/vrv.json";
	
	//topic videos
	public static final String TOPIC_VIDEOS = HOST + "v2.1/m/and/c/%s/%s.json";
	
	//topic videos
	public static final String TOPIC_NEWEST = HOST + "v2.1/m/and/c/%s/%s.json";
	
	//playlist videos
	public static final String PLAYLIST_VIDEOS = HOST + "v2_1/m/and/v/%s/playlistvideos.json";
	
	//topic videos
	public static final String GOOD_TOPIC_VIDEOS = HOST + "v2.1/m/and/v/%s/topicwithvideo.json";
	
	//pay account info
	public static final String PAY_ACCOUNT_INFO = HOST + "v2_1/m/and/v/%s/topicwithvideo.json";
	
	//play disable
	public static final String PLAY_DISABLE = HOST + "v2_1/m/and/v/%s/%s/disable.json";
	
	//history videos
	public static final String PREVIOUS_VIDEOS = HOST + "v2.1/m/and/v/%s/pv.json";
	
	//get latest version
	public static final String UPDATE_URL = "http://appupdate.videoapp.example/m/and";
	
	//get topic hots
	public static final String HOTS_TOPICS = HOST + "v2.1/m/and/%s/hotTopics1.json";
	
	//search topics
	public static final String SEARCH_TOPICS = HOST + "v2.1/m/and/%s/st.json";
	
	//topic recommend
	public static final String TOPIC_RECOM = HOST + "v2.1/m/and/%s/recommTopics.json";
	
	//relate playlist videos
	public static final String RELATE_PLAYLIST = HOST + "v2_1/m/and/v/%s/relatedplaylist.json";
	
	//settings
	public static final String SETTINGS_CONFIG = HOST + "v2/m/and/%s/upref.json";
	
	//feedback send 反馈发送
	public static final String FEEDBACK = "http://feedback.videoapp.example/send.json";
	
	//feedback notify 对外反馈新消息通知
	public static final String FETCH_FEEDBACK_INFO = "http://feedback.videoapp.example/fetch_new_count.json";
	//获取排行列表
	public static final String TOPIC_RANKINGS = HOST + "v2.1/m/and/%s/rankings.json";
	//获取头条播放地址
	public static final String HEADLINE_URL = HOST + "v2.1/m/and/v/%s/headline.json";
	
	//拉取最新通知时间
	public static final String NOTICE_TIME = HOST + "v2/m/and/v/%s/getNoticeTime.json";
	
	/**SNS绑定地址**/
	public static final String SNS_BIND_URL = HOST+"v2_1/m/and/%s/snsBind.json";
	
	//头条列表
	public static final String HEADLINE_TOPICS_URL = HOST+"v2.1/m/and/%s/headlineTopics.json";
	
	//强制升级的apk
	public static final String FORCE_APK = HOST + "v2/and/update";
	
	//分类中topics封面图
	public static final String CATEGORY_IMG = "http://vss.videoapp.example/topics/agg/%s.png";
	
	//上拉加载框详情
	public static final String TOPIC_GROUP = "http://videoapp.example/v2_1/m/and/%s/topicStart.json";
	
	//应用市场分类信息
	public static final String TOPIC_CATEGORY = "http://videoapp.example/v2_1/m/and/%s/topicCategory.json";
	
	//视频投放接口
	public static final String PLAY_AD = "http://videoapp.example/v2.1/m/and/v/%s/ads.json";

	//积分兑换
	public static final String EXCHANGE_INTEGRAL= "http://videoapp.example/v2_1/m/and/%s/exIntegral.json";
	
	//积分历史
	public static final String INTEGRAL_HISTORY= "http://videoapp.example/v2_1/m/and/%s/integralHistory.json";
	//喜欢合集
	public static final String FAV_PLAYLIST= "http://videoapp.example/v2_1/m/and/%s/favplaylist";
	
	//邀请信息
	public static final String INVITE_INFO= "http://videoapp.example/v2_1/m/and/%s/inviteInfo.json";
	//接受邀请
	public static final String INVITE_ACCEPT= "http://videoapp.example/v2_1/m/and/%s/acceptInvite.json";
	//提交邀请
	public static final String SEND_INVITE = "http://videoapp.example/v2_1/m/and/%s/sendInvite.json";
	//邀请历史
	public static final String INVITE_HISTORY= "http://videoapp.example/v2_1/m/and/%s/inviteHistory.json";
	//刷新邀请code
	public static final String INVITE_CODE = "http://videoapp.example/v2_1/m/and/%s/inviteCode.json";
	//未读信息状态
	public static final String UNREAD_STATUS = "http://videoapp.example/v2_1/m/and/%s/unReadStauts.json";
	//未读信息列表
	public static final String UNREAD_INFO = "http://videoapp.example/v2_1/m/and/%s/unReadInfo.json";
	//聊天记录的反馈会话
	public static final String FEEDBACK_SESSION = "http://feedback.videoapp.example/user_msg.json";
	//轮询信息
	public static final String POLLING_MSG = "http://feedback.videoapp.example/lm.json";
	
	//根据频道邀请码获取频道列表
	public static final String TOPICS_BY_CODE = "http://videoapp.example/v2_1/m/and/%s/topsicsByCode.json";
	
	//广告地址
	public static final String AD_HOST = "http://picstat.videoapp.example/";
	
	//硬解的白名单
	public static final String HARDWARE_DECODER_LIST = "http://videoapp.example/m/hwinfo/hw_acc_white_list";
	//喜欢频道
	public static final String TOPIC_LIKE= "http://videoapp.example/v2.1/m/and/%s/like.json";
	//同步喜欢
	public static final String TOPIC_SYNC= "http://videoapp.example/v2.1/m/and/%s/synclike.json";
	//添加频道封面地址
	public static final String TOPIC_IMG_URL = "http://img.videoapp.example/topics/icon/%s.jpg";
	/**得到缩略图**/
	public static String getThumbnailUrl(String wid){
		StringBuilder sb = new StringBuilder();
		// The wid is split into segments of 2, 2 and 3 characters, so it needs at least 7
		// characters; a shorter wid throws StringIndexOutOfBoundsException. For example, abcdefg12
		// gives IMGHOST + thumbnails/ab/cd/efg/abcdefg12.jpg.
		sb.append(IMGHOST).append("thumbnails").append("/").append(
				wid.substring(0, 2)).append("/").
				append(wid.substring(2, 4)).append("/").
				append(wid.substring(4, 7)).append("/").
				append(wid).append(".jpg");
		return sb.toString();
	}
	
	// 参数格式化
	public static String parseGetUrl(List<NameValuePair> params, String uri) {

		// Builds the URL by appending the base URI first and then the pairs.
		StringBuilder sBuffer = new StringBuilder();

		// A uri that StringUtil.isNull rejects is left out, so the result starts directly with the
		// query string.
		if (!StringUtil.isNull(uri)) {
			sBuffer.append(uri);
		}

		// When CommonUtil.isEmpty reports no parameters, the uri is returned unchanged, with no
		// question mark and no log line.
		if (CommonUtil.isEmpty(params)) {

		} else {
			int count = params.size();

			for (int index = 0; index < count; index++) {
				NameValuePair param = params.get(index);

				// The first pair is preceded by ? and later ones by &. This assumes the uri does
				// not already carry a query.
				if (index == 0) {
					sBuffer.append("?");
				} else {
					sBuffer.append("&");
				}

				// Only values are encoded, with the one-argument URLEncoder.encode, which turns a
				// space into +. For example, uri x with ts=1 and sid=a b gives x?ts=1&sid=a+b.
				// Names are appended as given. A null value throws NullPointerException.
				sBuffer.append(param.getName()).append("=").append(URLEncoder.encode(param.getValue()));
			}

			// Logs the full URL at debug level, but only when parameters were present.
			LogUtil.d("request url ------> " + sBuffer.toString());
		}

		return sBuffer.toString();
	}
}
