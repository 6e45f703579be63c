/*
 * Shows the main screen: four tab fragments in a ViewPager driven by a NaviTab, plus a floating
 * window with mute and feedback buttons. On creation it reads notification extras, builds the
 * fragment array, wires the views and listeners, and registers a broadcast receiver. It then
 * starts update checks and downloads, and plays any pending video. onNewIntent repeats the extra
 * handling, so a new notification can open a video without recreating the screen. Results from
 * child screens and broadcasts both end in refresh calls on the shared mFragments array, whose
 * indexes are the TAB_ constants.
 */
package com.belvilor.android.vertical_khair.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.download.DownloadHelper;
import com.belvilor.android.framework.download.VideoDownloader;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.dao.LpwEventDao;
import com.belvilor.android.framework.store.dao.ScanVideoDao;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.LdwEvent;
import com.belvilor.android.framework.store.model.LpwEvent;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.store.model.ZeromVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.WaquApplication;
import com.belvilor.android.vertical_khair.components.Keeper;
import com.belvilor.android.vertical_khair.components.OfflineSpaceDialog;
import com.belvilor.android.vertical_khair.config.Constants;
import com.belvilor.android.vertical_khair.feedback.FbFloatingWs;
import com.belvilor.android.vertical_khair.feedback.FetchFeedbackInfoTask;
import com.belvilor.android.vertical_khair.forcerecomm.ForceRecommChecker;
import com.belvilor.android.vertical_khair.share.sina.SinaAgent;
import com.belvilor.android.vertical_khair.ui.extendviews.NaviTab;
import com.belvilor.android.vertical_khair.ui.fragments.BaseFragment;
import com.belvilor.android.vertical_khair.ui.fragments.LikeFragment;
import com.belvilor.android.vertical_khair.ui.fragments.LocalFragment;
import com.belvilor.android.vertical_khair.ui.fragments.MeFragment;
import com.belvilor.android.vertical_khair.ui.fragments.TopicsFragment;
import com.belvilor.android.vertical_khair.utils.ShortcutsUtil;
import com.belvilor.android.vertical_khair.utils.SystemBarUtil;
import com.belvilor.android.vertical_khair.utils.UpdateUtil;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener
, FetchFeedbackInfoTask.OnFetchedFeedbackInfoListener,ViewPager.OnPageChangeListener {

	/**
	 * Tab indexes double as positions in mFragments and as ViewPager pages, so they must stay 0 to
	 * 3 and match the order set in initData.
	 */
	public static final  int TAB_LIKE = 0;
	public static final  int TAB_TOPIC = 1;
	public static final  int TAB_LOCAL = 2;
	public static final  int TAB_ME = 3;

	private ViewPager mViewPager;
	private NaviTab mNaviTab;
	/**
	 * Filled once in initData and read by the adapter, the lifecycle callbacks and the receiver;
	 * lookups by TAB_ index assume four entries.
	 */
	private BaseFragment[]  mFragments;
	private IndicatorAdapter mIndicatorAdapter;

	private LocalVideoTipReceiver mLocalVideoTipReceiver;

	/**
	 * Time of the last back press in milliseconds; zero means none yet.
	 */
	private long mBackPressedTime;
	/**
	 * Video id taken from a notification; doPollVideoAction resets it to null once a matching
	 * video is found, so the same notification is not acted on twice.
	 */
	private String mPollVideoWid;
	/**
	 * Action paired with mPollVideoWid; the value "ac_save" makes doPollVideoAction keep the video
	 * instead of playing it.
	 */
	private String mPollVideoAction;

	/**
	 * Created in initView; onClick compares clicked views against its mute and bubble icons, so
	 * those clicks work only after initView.
	 */
	public FbFloatingWs mFloatingWin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layer_main);

		SystemBarUtil.setStatusBarMainColor(this);

		enableAnalytics(false);

		//获取额外传递过来的信息
		initExtra();

		// initData must run before initView, because the adapter built there reads mFragments for
		// its count and items.
		initData();

		initView();

		// registListener uses mNaviTab and mFloatingWin, so it has to follow initView.
		registListener();

		registReceivers();

		//提示本地视频更新
		tipLocalNewVideos();

		//检查视频缓冲空间
		OfflineSpaceDialog.check(this);

		//-创建桌面快捷方式
		ShortcutsUtil.createShortcut(this);

		//检查更新
		UpdateUtil.checkBackgroundDate(this, false);

		//启动下载工作
		DownloadHelper.getInstance().start();

		//poll 一条视频
		doPollVideoAction();

		//强制推荐检查
		tipTryUse();

		// Plays a video passed in the "force_install_video" extra; getRefer reads the current tab,
		// which initView set to the like tab.
		launchPlayForOtherWid();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent replaces the stored intent so initExtra and launchPlayForOtherWid read the new
		// extras rather than those from onCreate.
		setIntent(intent);

		//获取额外传递过来的信息
		initExtra();
		//poll 一条视频
		doPollVideoAction();
		//强制推荐检查
		tipTryUse();
		//第三方强制安装播放
		launchPlayForOtherWid();
	}

	//强制推荐检查
	private void tipTryUse() {
		ForceRecommChecker.getInstance().launchCheck(mContext);
	}

	private void initExtra() {
		// When the extra is absent the fields keep their old values, so a wid that
		// doPollVideoAction could not match stays pending for the next call.
		String wid = getIntent().getStringExtra("notification_extra");
		if(!StringUtil.isNull(wid)){
			mPollVideoWid = wid;
			mPollVideoAction = getIntent().getStringExtra("notification_action_key");

			// Records which notification video was opened.
			Analytics.getInstance().event("lvc" , "wid:" + wid);
		}
	}

	private void initData(){
		mFragments = new BaseFragment[4];
		// Each fragment class's getInstance supplies the page that the pager shows at that index.
		mFragments[TAB_LIKE] = LikeFragment.getInstance();
		mFragments[TAB_TOPIC] = TopicsFragment.getInstance();
		mFragments[TAB_LOCAL] = LocalFragment.getInstance();
		mFragments[TAB_ME] = MeFragment.getInstance();
	}

	private void initView() {
		//标题栏设置
		mTitleBar.setTitleBackInvalid();
		mTitleBar.mTopicLike.setVisibility(View.GONE);
		mTitleBar.mImageMenu.setVisibility(View.GONE);
		mTitleBar.mImageLogo.setImageResource(R.drawable.ic_title_icon);
		mTitleBar.mImageSearch.setOnClickListener(this);

		//初始化反馈悬浮窗
		mFloatingWin = new FbFloatingWs(this);
		mFloatingWin.showMuteIv();
		mFloatingWin.showBubbleIv();

		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mNaviTab = (NaviTab) findViewById(R.id.v_navi_tab);
		mIndicatorAdapter = new IndicatorAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mIndicatorAdapter);
		mNaviTab.setViewPager(mViewPager);
		// Starts on the like tab, for which getRefer returns "phome".
		mNaviTab.setCurrentTab(TAB_LIKE);
		// Fetches feedback info in the background; the count arrives in onFetchedInfo and appears
		// on the bubble icon.
		FetchFeedbackInfoTask task = new FetchFeedbackInfoTask();
		task.setFetchedListener(this);
		task.execute();
	}

	@Override
	public void onPopupWindowAction(boolean isOpen) {
		super.onPopupWindowAction(isOpen);
		// The floating window is hidden while a popup is open and shown again when it closes.
		if(mFloatingWin != null){
			mFloatingWin.setVisibility(isOpen ? View.GONE : View.VISIBLE);
		}
	}

	//通知中心
	private void doPollVideoAction() {
		//poll一条视频.
		if(!TextUtils.isEmpty(mPollVideoWid)) {
			// Looks the wid up in three stores in turn: zerom videos, then scanned videos, then
			// kept videos; the first match wins.
			Video video = ZeromVideoDao.getInstance().getForEq(ZeromVideo.class, "wid", mPollVideoWid);
			if(video == null){
				video = ScanVideoDao.getInstance().getForEq(ScanVideo.class, "wid", mPollVideoWid);
			}
			if(video == null){
				video = KeepVideoDao.getInstance().getForEq(KeepVideo.class, "wid", mPollVideoWid);
			}
			if(video != null){
				// Cleared before acting, so a later onNewIntent without a new wid does not repeat
				// the play or keep.
				mPollVideoWid = null;
				if("ac_save".equals(mPollVideoAction)){
					Keeper.keep(mContext, null, video, "ppv", true);
				} else{
					PlayActivity.invoke(this, video, 0, "ppv", "");
				}
			}
		}
	}

	//播放强制安装传入的视频
	private void launchPlayForOtherWid() {
		Video video = (Video)getIntent().getSerializableExtra("force_install_video");
		// Nothing happens when the intent carries no such extra.
		if(video != null){
			play(video, 0, getRefer(), "");
		}
	}

	public void play(Video video, int position, String refer, String tag) {
		PlayActivity.invoke(this, video, position, refer, tag);
	}

	public int getSelectTab() {
		// Returns the visible page, which equals one of the TAB_ constants.
		return mViewPager.getCurrentItem();
	}

	public void setSelectTab(int tabIndex) {
		// Goes through NaviTab, which initView bound to the pager.
		mNaviTab.setCurrentTab(tabIndex);
	}


	@Override
	public void onBackPressed() {
		// A first press, or one more than 2000 ms after the last, only records the time and shows
		// a toast. A second press within that window saves the exit flag and finishes. Example:
		// presses at 10000 and 11500 ms are 1500 ms apart, so the activity finishes.
		if (mBackPressedTime == 0 || (System.currentTimeMillis() - mBackPressedTime) > 2 * 1000) {
			mBackPressedTime = System.currentTimeMillis();
			CommonUtil.showToast(this, "\u518d\u6309\u4e00\u6b21\u9000\u51fa", Toast.LENGTH_SHORT);
		} else {
			PrefsUtil.saveBooleanPrefs("flag_app_exit", true);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every result goes to the Sina share handler first, whatever its request code.
		SinaAgent.getInstance().shareSsoHandler(requestCode,resultCode,data);

		switch (requestCode) {
			case Constants.REQUEST_FLAG_PLAY:
				// Resumes the visible fragment after returning from playback.
				mFragments[mViewPager.getCurrentItem()].onFragmentResume();
				if(data != null){
					// The play screen's action flag refreshes both the like list and the local
					// list adapter.
					if (data.getBooleanExtra("extra_play_page_action", false)) {
						mFragments[TAB_LIKE].refreshData();
						((LocalFragment)mFragments[TAB_LOCAL]).refreshAdapter();
					}
					if(data.getBooleanExtra("extra_topic_change_like", false)){
						mFragments[TAB_LIKE].refreshData();
					}
				}
				break;
			case Constants.REQUEST_FLAG_SETTINGS:
				if(data != null){
					// A "has_clear" result from settings refreshes the local tab.
					if (data.getBooleanExtra("has_clear", false)) {
						mFragments[TAB_LOCAL].refreshData();
					}
				}
				break;
			case Constants.REQUEST_FLAG_TOPIC_VIDEOS:
				if (mFloatingWin != null) {
					mFloatingWin.refreshMuteIv();
				}
				if(data != null){
					if(data.getBooleanExtra("extra_topic_change_like",false)){
						mFragments[TAB_LIKE].refreshData();
					}
				}
				break;
			case Constants.REQUEST_FLAG_CHOOSE_TOPIC:
				if(data != null){
					((LikeFragment)mFragments[TAB_LIKE]).requestData();
					if(data.getBooleanExtra("extra_topic_change_like", false)){
						mFragments[TAB_LIKE].refreshData();
					}
				}
				break;
			case Constants.REQUEST_FLAG_EDIT_TOPIC:
				if(data != null){
					((TopicsFragment)mFragments[TAB_TOPIC]).showLikedTopics();
					if(data.getBooleanExtra("extra_topic_change_like", false)){
						mFragments[TAB_LIKE].refreshData();
					}
				}
				break;
			case Constants.REQUEST_FLAG_SEARCH:
				if(data != null){
					if(data.getBooleanExtra("extra_topic_change_like", false)){
						mFragments[TAB_LIKE].refreshData();
					}
				}
				break;
		}
	}

	@Override
	public String getRefer() {
		String refer = "";
		// Maps the visible tab to the refer string sent with analytics and play calls; an index
		// outside 0 to 3 throws IllegalArgumentException.
		switch (getSelectTab()) {
			case TAB_LIKE:
				refer = "phome";
				break;
			case TAB_LOCAL:
				refer = "pzerom";
				break;
			case TAB_TOPIC:
				refer = "ptopic";
				break;
			case TAB_ME:
				refer = "pme";
				break;
			default:
				throw new IllegalArgumentException("refer not find");
		}
		return refer;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the selected fragment gets this callback; the other pages are resumed and paused in
		// onPageSelected.
		mFragments[getSelectTab()].onFragmentResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mFragments[getSelectTab()].onFragmentPause();
	}

	@Override
	protected void onDestroy() {

		// Unregisters from the application context, where registReceivers registered the receiver.
		unRegistReceivers();
		mIndicatorAdapter.destroy();

		Analytics.getInstance().event("et");

		// Reports the number of downloaded videos and the size of the offline directory.
		Analytics.getInstance().event("zsc", "s:" + ZeromVideoDao.getInstance().getDownloadedList(true).size(),
				"c:" + FileHelper.getDirSize(new File(FileHelper.getOfflineDir())));

		super.onDestroy();

		//统计浏览历史
		analyticsScanedWids();
		// Both reports run after super.onDestroy; each event is marked sent and saved before its
		// refer group's analytics event is posted.
		analyticsScanedCids();
	}

	@Override
	public void finish() {
		// The floating window is removed before the activity finishes.
		if (mFloatingWin != null) {
			mFloatingWin.remove();
		}
		super.finish();
	}

	@Override
	public void onClick(View view) {
		if (view == mTitleBar.mImageSearch) {// 搜索
			SearchActivity.invoke(this,getRefer());
		} else if (view == mFloatingWin.getMuteIv()) {
			// Mute and bubble clicks arrive from the floating window's icons, which registListener
			// wired to this listener.
			toggleMute(mFloatingWin.getMuteIv());
		} else if (view == mFloatingWin.getBubbleIv()) {// 反馈
			FeedbackCenterActivity.invoke(this);
			// Resets the shown feedback count once the feedback center opens.
			mFloatingWin.setCount(0);
			Analytics.getInstance().event("fec", "refer:" + getRefer());
		}
	}

	private void toggleMute(ImageView muteIv) {
		if(mFragments != null && muteIv != null){
			// Mute toggles only on the like and local tabs; on other tabs the click does nothing.
			switch (getSelectTab()) {
				case TAB_LIKE:
					if(((LikeFragment)mFragments[TAB_LIKE]).mListView != null){
						((LikeFragment)mFragments[TAB_LIKE]).mListView.toggleMute(muteIv);
					}
					break;
				case TAB_LOCAL:
					if((LocalFragment)mFragments[TAB_LOCAL] != null){
						((LocalFragment)mFragments[TAB_LOCAL]).mListView.toggleMute(muteIv);
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Handles the add, reduce and force-topic broadcasts, and acts only when the "package" extra
	 * equals this app's package name.
	 */
	private class LocalVideoTipReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String pn = intent.getStringExtra("package");
			if(context.getPackageName().equals(pn)){
				// The download add and reduce actions refresh the like and local tabs; the
				// force-topic action resyncs the liked topics instead.
				if(!intent.getAction().equals("action_force_topic")) {
					mFragments[TAB_LIKE].refreshData();
					mFragments[TAB_LOCAL].refreshData();
					// The tip dot is updated only while the local tab is not visible and the
					// broadcast carries a ZeromVideo.
					if(mViewPager.getCurrentItem() != TAB_LOCAL){
						Serializable obj = intent.getSerializableExtra("waqu_extra_video");
						if(obj != null && obj instanceof ZeromVideo){
							tipLocalNewVideos();
						}
					}
				} else {
					//重新订阅频道
					((TopicsFragment)mFragments[TAB_TOPIC]).syncLikedTopics();
				}
			}
		}
	}

	/**
	 * 统计不同提示方式下播放wid列表.
	 */
	private void analyticsScanedWids() {
		// Groups unsent events by refer, then loads each refer's unsent events, marks each one
		// sent and builds two strings. Example: events w1 and w2 with cids c1 and c2 give
		// "wids:w1#t1#a1~w2#t2#a2~" and "tids:~c1~c2", where t is ctag and a is the generated
		// attribute.
		List<LdwEvent> listRefer = LdwEventDao.getInstance().getBySendGroupByRefer();
		for(LdwEvent lr : listRefer){
			StringBuilder sb = new StringBuilder();
			StringBuilder tids = new StringBuilder();
			List<LdwEvent> ldws = LdwEventDao.getInstance().getBySend(lr.refer);
			for(LdwEvent ldw : ldws){
				ldw.isSend = 1;
				LdwEventDao.getInstance().update(ldw);
				tids.append("~").append(ldw.cid);
				sb.append(ldw.wid).append("#").append(ldw.ctag).append("#")
						.append(CommonUtil.generalVideoAttr(ldw.position, ldw.offlineable, ldw.keepable, ldw.autoOffline)).append("~");
			}
			Analytics.getInstance().event("ldw", "wids:" + sb.toString(), "refer:" + lr.refer, "tids:" + tids.toString());
		}
	}

	/**
	 * 统计不同提示方式下播放cid列表.
	 */
	protected void analyticsScanedCids() {
		// Works like analyticsScanedWids for LpwEvent, but builds the attribute from position
		// alone, passing zeros for the rest. Example: cids c1 and c2 give "cids:c1#a1~c2#a2~".
		List<LpwEvent> listRefer = LpwEventDao.getInstance().getBySendGroupByRefer();
		for(LpwEvent lr : listRefer){
			StringBuilder sb = new StringBuilder();
			List<LpwEvent> ldws = LpwEventDao.getInstance().getBySend(lr.refer);
			for(LpwEvent ldw : ldws){
				ldw.isSend = 1;
				LpwEventDao.getInstance().update(ldw);
				sb.append(ldw.cid).append("#").append(CommonUtil.generalVideoAttr(ldw.position, 0, 0, 0)).append("~");
			}
			Analytics.getInstance().event("ldc", "cids:" + sb.toString(), "refer:" + lr.refer);
		}
	}

	/**
	 * 有未读视频tip
	 */
	private void tipLocalNewVideos() {
		// The dot count equals the number of downloaded videos not yet scanned.
		mNaviTab.setTipDotCount(ZeromVideoDao.getInstance().getDownloadUnScanedList().size());
	}

	/**
	 * 清除未读tip
	 */
	public void clearLocalTip() {
		// Called from onPageSelected when the local tab opens while a tip is showing.
		mNaviTab.setTipDotCount(0);
	}

	@Override
	public void onFetchedInfo(int infoCount) {
		// Shows the fetched feedback count on the floating window.
		mFloatingWin.setCount(infoCount);
	}


	/**
	 * Serves the fixed fragments from mFragments by position, so pager pages and TAB_ indexes line
	 * up.
	 */
	public class IndicatorAdapter extends FragmentPagerAdapter {

		public IndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments[position];
		}

		@Override
		public int getCount() {
			// Returns zero while mFragments is still null.
			return mFragments == null ? 0 : mFragments.length;
		}

		public void destroy() {
			// Called from onDestroy to destroy each fragment.
			for (BaseFragment bf : mFragments) {
				bf.destroy();
			}
		}
	}

	@Override
	public void onPageSelected(int position) {
		// The floating window shows only on the like and local tabs, the two tabs that toggleMute
		// handles.
		if(position == TAB_LIKE || position == TAB_LOCAL){
			mFloatingWin.setVisibility(View.VISIBLE);
		} else {
			mFloatingWin.setVisibility(View.GONE);
		}
		// The new page resumes and its immediate neighbours pause, with bounds checks at both
		// ends. Example: selecting 2 resumes 2 and pauses 1 and 3; selecting 0 pauses only 1.
		mFragments[position].onFragmentResume();
		if(position - 1 >= 0){
			mFragments[position - 1].onFragmentPause();
		}
		if(position + 1 < mFragments.length){
			mFragments[position + 1].onFragmentPause();
		}
		if(position == TAB_LOCAL && ((LocalFragment)mFragments[TAB_LOCAL]).mListView != null){
			// If the local tab opens with a non-empty tip count, its list scrolls to the top and
			// the dot is cleared.
			if(!TextUtils.isEmpty(mNaviTab.getTipCount())){
				((LocalFragment)mFragments[TAB_LOCAL]).mListView.setSelection(0);
				clearLocalTip();
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	private void registListener() {
		// Page changes reach onPageSelected through NaviTab.
		mNaviTab.setOnPageChangeListener(this);
		mFloatingWin.getMuteIv().setOnClickListener(this);
		mFloatingWin.getBubbleIv().setOnClickListener(this);
	}

	private void registReceivers() {
		mLocalVideoTipReceiver = new LocalVideoTipReceiver();
		IntentFilter filter = new IntentFilter();
		// These actions must match the ones LocalVideoTipReceiver tells apart.
		filter.addAction(VideoDownloader.ACTION_LOCAL_TO_ADD);
		filter.addAction(VideoDownloader.ACTION_LOCAL_TO_REDUCE);
		filter.addAction("action_force_topic");
		// Registered on the application context and removed in onDestroy through
		// unRegistReceivers.
		WaquApplication.getInstance().registerReceiver(mLocalVideoTipReceiver, filter);
	}

	private void unRegistReceivers() {
		if(mLocalVideoTipReceiver != null){
			WaquApplication.getInstance().unregisterReceiver(mLocalVideoTipReceiver);
		}
	}

	//重置喜欢页的last_post
	public void notifyNextVideosPost(){
		// Sets the like fragment's last_post to "-1", but only when its video content exists.
		if(mFragments != null && ((LikeFragment)mFragments[TAB_LIKE]).mVideoContent != null){
			((LikeFragment)mFragments[TAB_LIKE]).mVideoContent.last_post = String.valueOf(-1);
		}
	}
}
