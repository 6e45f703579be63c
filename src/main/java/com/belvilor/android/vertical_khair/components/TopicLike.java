/*
 * Keeps a local store of liked topics and the server in step. Like, unlike and batch-like calls
 * change each Topic's liked flag, status (1 liked, 2 unliked), version and order in TopicDao on a
 * background thread, optionally post the change to the like endpoint, then on the UI thread
 * refresh the main screen, log analytics and restart a one-minute delayed handler message when
 * Wi-Fi is available. syncLikeTopics sends the topics TopicDao reports as changed and stores what
 * the server returns, and the recommendation methods fetch topic lists sized to the screen.
 */
package com.belvilor.android.vertical_khair.components;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.net.HttpRequester;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_khair.WaquApplication;
import com.belvilor.android.vertical_khair.config.ParamBuilder;
import com.belvilor.android.vertical_khair.config.WaquAPI;
import com.belvilor.android.vertical_khair.content.TopicContent;
import com.belvilor.android.vertical_khair.content.TopicLikeContent;
import com.belvilor.android.vertical_khair.forcerecomm.ForceRecommRealImportService;
import com.belvilor.android.vertical_khair.ui.MainActivity;
import com.belvilor.android.vertical_khair.ui.extendviews.OnTopicLikedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicLike {
	public static final int ACTION_UNLIKE = 0;
	public static final int ACTION_LIKE = 1;

	public static String doAction(int action, String cids) {
		return doAction(action, cids, 0);
	}

	/**
	 * Posts one like or unlike request and returns the raw response body; cids holds one cid or
	 * several joined by commas as doLikeList builds them, and recommSize is sent as
	 * recommtopicsize, 0 by default.
	 */
	public static String doAction(int action, String cids, int recommSize) {
		Map<String, String> values = new HashMap<String, String>();
		values.put("sid", DeviceUtil.getMacAddress());
		values.put("cid", cids);
		values.put("action", String.valueOf(action));
		values.put("recommtopicsize", String.valueOf(recommSize));

		HttpRequester requester = new HttpRequester();
		requester.setParams(values);
		ParamBuilder pb = new ParamBuilder();
		String url = String.format("http://media.example/v2.1/m/and/%s/like.json", PrefsUtil.getProfile());
		url = WaquAPI.parseGetUrl(pb.getParamList(), url);
		return ServiceManager.getNetworkService().post(url, requester);
	}

	public static void doLike(Topic topic, boolean showTip, final String refer) {
		doLike(topic, showTip, true, refer);
	}
	
	public static void doLike(Topic topic, boolean showTip, final String refer, final String referCid) {
		doLike(topic, showTip, true, null, refer, referCid);
	}

	public static void doLike(Topic topic, boolean showTip, boolean sync, final String refer) {
		doLike(topic, showTip, sync, null, refer);
	}

	public static void doLike(final Topic topic, final boolean showTip, final boolean sync, final OnTopicLikedListener feedback,
			final String refer) {
		doLike(topic, showTip, sync, feedback, refer, null);
	}
	
	/**
	 * The local save always happens and sync only decides whether the server is told; with sync
	 * false the result handed to onPostExecute is null.
	 */
	public static void doLike(final Topic topic, final boolean showTip, final boolean sync, final OnTopicLikedListener feedback,
			final String refer, final String referCid) {
		new AsyncTask<Void, Void, String>() {
			protected String doInBackground(Void... params) {
				topic.liked = true;
				topic.status = 1;
				Topic dbTopic = TopicDao.getInstance().getForEq(Topic.class, "cid", topic.cid);
				// Each local change bumps the version: a topic stored at ver 3 becomes 4, and a
				// topic new to the database starts at 1.
				topic.ver = dbTopic == null ? 1 : dbTopic.ver + 1;
				List<Topic> topicList = TopicDao.getInstance().getLikedTopics();
				// The new like takes a seq one less than the first topic in the liked list, e.g. 5
				// gives 4, or 0 when nothing is liked yet.
				topic.seq = CommonUtil.isEmpty(topicList) ? 0 : topicList.get(0).seq - 1;
				TopicDao.getInstance().saveOrUpdate(topic);

				String jsonResult = null;
				if (sync) {
					// Related topics are requested, 5 of them, only when a listener exists to
					// receive them.
					jsonResult = doAction(ACTION_LIKE, topic.cid, feedback == null ? 0 : 5);
				}
				return jsonResult;
			}

			protected void onPostExecute(String result) {
				notifyNextVideos();
				// This runs after the main screen is told to refresh, whether or not the server
				// call was made.
				ForceRecommRealImportService.invoke(Application.getInstance(), topic);
				if (showTip) {
					CommonUtil.showToast(WaquApplication.getInstance(), "喜欢成功,将推荐更多相关视频", Toast.LENGTH_SHORT);
				}

				Analytics.getInstance().event("ltc", "tid:" + topic.cid, "refer:" + refer, "referCid:" + referCid);

				if (feedback != null) {
					// feedback receives the topics parsed from the response, or null when parsing
					// yields no content.
					TopicLikeContent topicLikeContent = JsonUtil.fromJson(result, TopicLikeContent.class);
					feedback.onTopicLiked(topic, topicLikeContent == null ? null : topicLikeContent.topics);
				}
				// Removing before re-posting restarts the 60 000 ms timer, so several changes
				// within a minute lead to one WHAT_REQUEST_TD message a minute after the last.
				if (NetworkUtil.isWifiAvailable()) {
					WaquApplication.getInstance().mHandler.removeMessages(WaquApplication.WHAT_REQUEST_TD);
					WaquApplication.getInstance().mHandler.sendEmptyMessageDelayed(WaquApplication.WHAT_REQUEST_TD, 60 * 1000);
				}
			}

		}.execute();
	}
	
	public static void doLikeList(final List<Topic> topicList, final BaseAdapter adapter) {
		// Returning early on an empty list also keeps deleteCharAt(0) below from running on an
		// empty builder.
		if (CommonUtil.isEmpty(topicList)) {
			return;
		}
		
		new AsyncTask<Void, Void, Boolean>() {
			protected Boolean doInBackground(Void... params) {
				StringBuilder cids = new StringBuilder();
				for (Topic topic : topicList) {
					// Each cid gets a leading comma that is removed after the loop, e.g. cids a
					// and b give ",a,b" then "a,b".
					cids.append(",").append(topic.cid);
					topic.liked = true;
					topic.status = 1;
					Topic dbTopic = TopicDao.getInstance().getForEq(Topic.class, "cid", topic.cid);
					topic.ver = dbTopic == null ? 1 : dbTopic.ver + 1;
					// Unlike doLike, batch likes leave seq unchanged, and the analytics event and
					// import service call run per topic on the background thread.
					TopicDao.getInstance().saveOrUpdate(topic);
					Analytics.getInstance().event("ltc", "tid:" + topic.cid);
					ForceRecommRealImportService.invoke(Application.getInstance(), topic);
				}
				cids.deleteCharAt(0);
				
				doAction(ACTION_LIKE, cids.toString());
				// The result is always true, so the UI step always runs regardless of the
				// response.
				return true;
			}

			protected void onPostExecute(Boolean result) {
				if (result) {
					notifyNextVideos();
					if (adapter != null) {
						adapter.notifyDataSetInvalidated();
					}
					if (NetworkUtil.isWifiAvailable()) {
						WaquApplication.getInstance().mHandler.removeMessages(WaquApplication.WHAT_REQUEST_TD);
						WaquApplication.getInstance().mHandler.sendEmptyMessageDelayed(WaquApplication.WHAT_REQUEST_TD, 60 * 1000);
					}
				}
			}

		}.execute();
	}

	/**
	 * 取消喜欢
	 * 
	 * @param topic
	 * @param showTip
	 * @param refer
	 */
	public static void doUnlike(Topic topic, boolean showTip, String refer) {
		doUnlike(topic, showTip, true, null, refer);
	}
	
	/**
	 * 取消喜欢
	 * 
	 * @param topic
	 * @param showTip
	 * @param refer
	 */
	public static void doUnlike(Topic topic, boolean showTip, String refer, String referCid) {
		doUnlike(topic, showTip, true, null, refer, referCid);
	}

	public static void doUnlike(Topic topic, boolean showTip, OnTopicLikedListener listener, String refer) {
		doUnlike(topic, showTip, true, listener, refer);
	}

	public static void doUnlike(final Topic topic, final boolean showTip, final boolean sync, final OnTopicLikedListener listener,
			final String refer) {
		doUnlike(topic, showTip, sync, listener, refer, null);
	}
	
	public static void doUnlike(final Topic topic, final boolean showTip, final boolean sync, final OnTopicLikedListener listener,
			final String refer, final String referCid) {
		new AsyncTask<Void, Void, Boolean>() {
			protected Boolean doInBackground(Void... params) {
				List<Topic> topics = TopicDao.getInstance().getLikedTopics();
				// When the liked list holds exactly one topic nothing is changed or sent, and
				// false leads to a warning toast instead.
				if (topics.size() == 1) {
					return false;
				} else {
					topic.liked = false;
					// Status 2 marks an unlike locally; generalSyncList sends it to the server as
					// 0.
					topic.status = 2;
					Topic dbTopic = TopicDao.getInstance().getForEq(Topic.class, "cid", topic.cid);
					topic.ver = dbTopic == null ? 1 : dbTopic.ver + 1;
					TopicDao.getInstance().saveOrUpdate(topic);
					if (sync) {
						// Unlikes go out with recommSize 0, and the listener only gets
						// onCancelLikeTopic, with no server data.
						doAction(ACTION_UNLIKE, topic.cid);
					}
				}
				return true;
			}

			protected void onPostExecute(Boolean result) {
				if (result) {
					notifyNextVideos();
					if (showTip) {
						CommonUtil.showToast(WaquApplication.getInstance(), "取消喜欢成功", Toast.LENGTH_SHORT);
					}

					// 统计
					Analytics.getInstance().event("ultc", "tid:" + topic.cid, "refer:" + refer, "referCid:" + referCid);

					if (listener != null) {
						listener.onCancelLikeTopic();
					}
					if (NetworkUtil.isWifiAvailable()) {
						WaquApplication.getInstance().mHandler.removeMessages(WaquApplication.WHAT_REQUEST_TD);
						WaquApplication.getInstance().mHandler.sendEmptyMessageDelayed(WaquApplication.WHAT_REQUEST_TD, 60 * 1000);
					}
				} else {
					CommonUtil.showToast(Application.getInstance(), "至少保留一个喜欢的频道", Toast.LENGTH_SHORT);
				}
			}

		}.execute();
	}

	/**
	 * Fetches recommended topics starting at offset post, optionally related to cid, and does not
	 * return null: an empty body, a failed parse or an empty datas list all give an empty
	 * ArrayList.
	 */
	private static List<Topic> getOnlineRecomTopics(int post, String cid) {
		ParamBuilder pb = new ParamBuilder();
		pb.append("start", post);
		int screenHeight = ScreenUtil.getScreenHeight(WaquApplication.getInstance().getBottomActivity());
		// Page size follows screen height in pixels: 1280 gives 9, while 854 or less, e.g. 800,
		// gives 6.
		pb.append("size", screenHeight > 854 ? 9 : 6);
		// The public overload passes "", so no cid parameter is sent.
		if (!TextUtils.isEmpty(cid)) {
			pb.append("cid", cid);
		}
		String url = String.format("http://media.example/v2.1/m/and/%s/recommTopics.json", PrefsUtil.getProfile());
		url = WaquAPI.parseGetUrl(pb.getParamList(), url);
		String jsonResult = ServiceManager.getNetworkService().getSync(url);
		List<Topic> topicList;
		if (TextUtils.isEmpty(jsonResult)) {
			topicList = new ArrayList<Topic>();
		} else {
			TopicContent topicContent = JsonUtil.fromJson(jsonResult, TopicContent.class);
			if (topicContent == null || CommonUtil.isEmpty(topicContent.datas)) {
				topicList = new ArrayList<Topic>();
			} else {
				topicList = topicContent.datas;
			}
		}

		return topicList;
	}

	/**
	 * 取在线推荐
	 * 
	 * @return
	 */
	public static List<Topic> getOnlineRecomTopics(int post) {
		return getOnlineRecomTopics(post, "");
	}

	/**
	 * 根据 一个喜欢 取在线推荐
	 * 
	 * @param post
	 * @param likeTopic
	 * @return
	 */
	public static List<Topic> getSiglenRecomTopic(int post, Topic likeTopic) {
		// Stores likeTopic as liked with the same ver and seq rules as doLike, but on the calling
		// thread and without a like request, then fetches recommendations for its cid.
		likeTopic.liked = true;
		likeTopic.status = 1;
		Topic dbTopic = TopicDao.getInstance().getForEq(Topic.class, "cid", likeTopic.cid);
		likeTopic.ver = dbTopic != null ? dbTopic.ver + 1 : 1;
		List<Topic> topicList = TopicDao.getInstance().getLikedTopics();
		likeTopic.seq = CommonUtil.isEmpty(topicList) ? 0 : topicList.get(0).seq - 1;
		TopicDao.getInstance().saveOrUpdate(likeTopic);

		return getOnlineRecomTopics(post, likeTopic.cid);
	}

	/**
	 * 从服务器同步本地变更列表的数据,更新本地喜欢列表
	 */
	public static List<Topic> getOnlineLikedTopics() {
		// The local list is returned even when the sync returns false.
		syncLikeTopics();
		return TopicDao.getInstance().getLikedTopics();
	}

	/**
	 * 从服务器同步本地变更列表的数据,更新本地喜欢列表
	 */
	public static boolean syncLikeTopics() {
		ParamBuilder pb = new ParamBuilder();
		String url = String.format("http://media.example/v2.1/m/and/%s/synclike.json", PrefsUtil.getProfile());
		url = WaquAPI.parseGetUrl(pb.getParamList(), url);
		Map<String, String> values = new HashMap<String, String>(1);
		values.put("list", generalSyncList());

		HttpRequester requester = new HttpRequester();
		requester.setParams(values);

		// Returns true only when the response parses into a non-empty datas list; each returned
		// topic overwrites its local copy.
		String jsonResult = ServiceManager.getNetworkService().post(url, requester);
		if (!TextUtils.isEmpty(jsonResult)) {
			TopicContent content = JsonUtil.fromJson(jsonResult, TopicContent.class);
			if (content != null && !CommonUtil.isEmpty(content.datas)) {
				for (Topic topic : content.datas) {// 如果是同步后非喜欢则设置为取消喜欢
					// The server reports not-liked as 0, which is stored as 2 so local records
					// keep one unlike code.
					if (topic.status == 0) {
						topic.status = 2;
					}
					TopicDao.getInstance().saveOrUpdate(topic);
				}
				return true;
			}
		}

		return false;
	}

	/**
	 * 将同步列表转为字符串结构 cid1:status1:ver1:seq1;cid2:status2:ver2:seq2
	 * 
	 * @return
	 */
	private static String generalSyncList() {
		List<Topic> localTopics = TopicDao.getInstance().getActionTopics();
		if (CommonUtil.isEmpty(localTopics)) {
			return "";
		}

		// Each topic adds "cid:status:ver:seq;" with status 2 sent as 0, e.g. cid a, status 2, ver
		// 3, seq -1 gives "a:0:3:-1;"; with no changed topics the list is an empty string.
		StringBuilder sb = new StringBuilder();
		for (Topic topic : localTopics) {
			sb.append(topic.cid).append(":").append(topic.status == 2 ? 0 : topic.status).append(":").append(topic.ver).append(":")
					.append(topic.seq).append(";");
		}
		return sb.toString();
	}

	private static void notifyNextVideos() {
		Activity activity = WaquApplication.getInstance().getBottomActivity();
		// Only when getBottomActivity returns a MainActivity is it told to refresh; any other
		// activity or null does nothing.
		if (activity != null && activity instanceof MainActivity) {
			((MainActivity) activity).notifyNextVideosPost();
		}
	}
}
