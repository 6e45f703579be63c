package com.belvilor.android.vertical_khair.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.local.LocalApps;
import com.belvilor.android.framework.local.LocalSongs;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.ad.ForceGeneralApkTask;
import com.belvilor.android.vertical_khair.components.TopicLike;
import com.belvilor.android.vertical_khair.config.Settings;
import com.belvilor.android.vertical_khair.forcerecomm.ForceRecommImport;
import com.belvilor.android.vertical_khair.utils.AdDownLoadUtil;

import io.vov.vitamio.Vitamio;

public class LaunchActivity extends BaseActivity implements View.OnClickListener {

	private boolean inited;
	private static final int INIT_STOP_TIMED_MSG_ID = 1;
	private static final int INIT_STOP_INITED_MSG_ID = 2;
	private static final int INIT_TIME = 2000;
	private Video mLaunchVideo;

	public static void invoke(Context ctx) {
		Intent intent = new Intent(ctx, LaunchActivity.class);
		ctx.startActivity(intent);
	}

	public static void invoke(Context ctx, String refer) {
		Intent intent = new Intent(ctx, LaunchActivity.class);
		intent.putExtra("refer", refer);
		ctx.startActivity(intent);
	}

	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			stopMsg();
		}

		// 计时结束与初始化完成都到达后才跳转
		private void stopMsg() {
			if (inited) {
				stopActivity();
			} else {
				inited = true;
			}
		}
	};

	/**
	 * 嗅探，单个频道则跳过频道选择
	 */
	private void sniffProfile() {
		//渠道只有一个频道
		String[] profiles = Config.DEFAULT_PROFILES.split(",");
		if(profiles.length == 1){
			PrefsUtil.saveProfile(profiles[0]);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//嗅探默认频道
		sniffProfile();
		super.onCreate(savedInstanceState);

		//抽取强制安装推荐
		if(Config.CLIENT_TAG.equals("general_child") || Config.CLIENT_TAG.equals("general_video")){
			Settings.initData();
			new ForceRecommImport().start();
			mLaunchVideo = ForceRecommImport.getLaunchVideo();
		}

		// 从后台直接跳转执行单个视频播放
		boolean fromForceRecom = getIntent().getBooleanExtra("fromForceRecom", false);
		if(mLaunchVideo == null && !fromForceRecom && checkDefaultTopics() && StringUtil.isNull(PrefsUtil.getProfile())){
			setContentView(R.layout.layer_init_choose);
			findViewById(R.id.rl_men).setOnClickListener(this);
			findViewById(R.id.rl_women).setOnClickListener(this);
		} else if ((Config.CLIENT_TAG.equals("general_child") || Config.CLIENT_TAG.equals("general_aged") || Config.CLIENT_TAG.equals("general_video"))
				&& TopicDao.getInstance().countOf(Topic.class) == 0 && !hasDefaultTopic() && mLaunchVideo == null && !fromForceRecom) {
			TopicStartActivity.invoke(mContext, false);
			analytics();
			this.finish();
		} else {
			setContentView(R.layout.layer_init);
			mHandler.sendEmptyMessageDelayed(INIT_STOP_TIMED_MSG_ID, INIT_TIME);
			analytics();
		}
		init();
	}

	/**
	 * 是否需要显示频道选择
	 */
	private boolean checkDefaultTopics() {
		if(hasDefaultTopic()){
			//已喜欢默认频道，则跳过
			if(PrefsUtil.getBooleanPrefs("has_topic_liked", false)){
				return false;
			}
			if(Config.DEFAULT_TOPICNAME.startsWith("general_men")){
				PrefsUtil.saveProfile("general_men");
				return false;
			}
			if(Config.DEFAULT_TOPICNAME.startsWith("general_women")){
				PrefsUtil.saveProfile("general_women");
				return false;
			}
		}
		return true;
	}

	private void analytics() {
		//refer:ppv表示从push视频通知,ppm表示从轮询消息
		String refer = "";
		if(!StringUtil.isNull(getIntent().getStringExtra("notification_extra"))){
			refer = "ppv";
		} else if (getIntent().getLongExtra("extra_polling_msg", 0) != 0) {
			refer = "ppm";
		} else if (!TextUtils.isEmpty(getIntent().getStringExtra("refer"))) {
			refer = getIntent().getStringExtra("refer");
		}
		Analytics.getInstance().event("lh", "refer:" + refer);

		Analytics.getInstance().flush();
	}

	/**
	 * 系统初始化，上传本地歌曲及应用信息
	 */
	private void init() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Settings.sysInit(LaunchActivity.this);
				mHandler.sendEmptyMessage(INIT_STOP_INITED_MSG_ID);
				Vitamio.initialize(getApplicationContext());
				PrefsUtil.saveIntPrefs("flag_app_launch_count", PrefsUtil.getIntPrefs("flag_app_launch_count", 0) + 1);
			}
		}).start();

		AdDownLoadUtil.getInstance().initAdData(true);
		//上传本地歌曲及应用信息
		LocalSongs.uploadLocalSongs(this);
		LocalApps.uploadLocalApps(this);
		new ForceGeneralApkTask().start();
		MobclickAgent.onResume(this,getString(R.string.umeng_appid), Config.PARTNER_ID);
	}

	@Override
	public void onBackPressed() {

	}

	/**
	 * 传递push参数
	 */
	private void stopActivity() {
		PrefsUtil.saveLongPrefs("flag_latest_launch_date", System.currentTimeMillis());

		Intent launchIntent = getIntent();

		Intent intent = null;

		boolean fromForceRecom = launchIntent.getBooleanExtra("fromForceRecom", false);
		if (mLaunchVideo == null && !fromForceRecom && hasDefaultTopic()
				&& !PrefsUtil.getBooleanPrefs("has_topic_liked", false)) {
			//未选择喜欢频道则自动喜欢默认频道并进入引导页
			likeTopics();
			intent = new Intent(this, GuideActivity.class);
		} else {
			intent = new Intent(this, MainActivity.class);
		}

		String wid = launchIntent.getStringExtra("notification_extra");
		String refer = launchIntent.getStringExtra("notification_refer");
		String action = launchIntent.getStringExtra("notification_action_key");

		//点击push，传递给下一个页面
		if(!StringUtil.isNull(wid)){
			intent.putExtra("notification_extra", wid);
			intent.putExtra("notification_refer", refer);
			intent.putExtra("notification_action_key", action);
			Analytics.getInstance().event("clv", "v:" + wid, "from:" + refer, "action:" + action);
		}

		if (!fromForceRecom && mLaunchVideo == null) {
			//同步本地喜欢频道到服务端
			syncLikeTopic();
		} else {
			//apk安装抽取数据，重新启动apk执行播放
			String forceInstallVideoWid = launchIntent.getStringExtra("force_install_video_wid");
			if (mLaunchVideo != null) {
				if(TextUtils.isEmpty(mLaunchVideo.wid)){
					intent.putExtra("force_install_video", (Video)null);
				} else {
					intent.putExtra("force_install_video", mLaunchVideo);
				}
			} else if(!TextUtils.isEmpty(forceInstallVideoWid)){
				ScanVideo video = new ScanVideo();
				video.wid = launchIntent.getStringExtra("force_install_video_wid");
				video.title = launchIntent.getStringExtra("force_install_launch_title");
				video.setPlayUrls(launchIntent.getStringExtra("force_install_launch_urls"));
				video.bigImgUrl = launchIntent.getStringExtra("force_install_launch_bigImgUrl");
				video.duration = launchIntent.getLongExtra("force_install_launch_duration", 0);
				video.createTime = launchIntent.getStringExtra("force_install_launch_createTime");
				video.watchCount = launchIntent.getIntExtra("force_install_launch_watchCount", 0);
				video.sourceType = launchIntent.getIntExtra("force_install_launch_sourceType", 0);
				video.cid = launchIntent.getStringExtra("force_install_launch_cid");
				intent.putExtra("force_install_video", video);
			}
		}

		startActivity(intent);
		finish();
	}

	/**
	 * 喜欢频道
	 */
	private void likeTopics() {
		if (!PrefsUtil.getBooleanPrefs("has_topic_liked", false)) {
			final String[] topics = Config.DEFAULT_TOPICIDS.split(",");
			if (topics.length == 0) {
				return;
			}
			try {
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						String result = TopicLike.doAction(TopicLike.ACTION_LIKE, Config.DEFAULT_TOPICIDS);
						boolean success = false;
						if (!StringUtil.isNull(result) && result.contains("true")) {
							success = true;
						}
						if (success) {
							PrefsUtil.saveBooleanPrefs("has_topic_liked", true);
							Analytics.getInstance().event("llt", "refer:" + getRefer(), "tids:" + Config.DEFAULT_TOPICIDS.replaceAll("[\\,]", "~"));
							for (String tid : topics) {
								Analytics.getInstance().event("ltc", "tid:" + tid);
							}
						}
					}
				});
				thread.start();
				thread.join();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_women:
				PrefsUtil.saveProfile("general_women");
				break;
			case R.id.rl_men:
				PrefsUtil.saveProfile("general_men");
				break;
		}
		//刷新默认参数
		Settings.refreshData();
		
		analytics();
		//无默认喜欢频道
		if (!hasDefaultTopic() && Config.CLIENT_TAG.startsWith("general_")) {
			TopicStartActivity.invoke(mContext, true);
		}else{
			mHandler.sendEmptyMessage(INIT_STOP_INITED_MSG_ID);
		}
	}

	private void syncLikeTopic(){
		if(PrefsUtil.getBooleanPrefs("flag_sync_like_topic", false))
			return;

		try {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					boolean success = TopicLike.syncLikeTopics();
					if(success){
						PrefsUtil.saveBooleanPrefs("flag_sync_like_topic", true);
					}
				}
			});
			thread.start();
			thread.join();
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * 是否有默认喜欢频道
	 */
	private boolean hasDefaultTopic(){
		return !StringUtil.isNull(Config.DEFAULT_TOPICIDS) && !StringUtil.isNull(Config.DEFAULT_TOPICNAME);
	}

	@Override
	public String getRefer() {
		return "plaunch";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			finish();
		}
	}
}
