/*
 * Screen that lists share targets in a grid and sends an invitation to get the app through the
 * chosen one. initShares builds AppInfo entries whose packageName holds an internal action tag
 * rather than a real package. The WX, QQ, Qzone and Weibo entries are added only when their app id
 * or key resource passes the StringUtil.isNull check, and the Bluetooth entry is always last.
 * onItemClick dispatches on the tag to WXAgent, TencentAgent or SinaAgent, or sends the installed
 * APK over Bluetooth, and then logs the target. Activity results are forwarded to SinaAgent so its
 * SSO login can complete.
 */
package com.belvilor.android.vertical_khair.ui;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.AppInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.share.Sharer;
import com.belvilor.android.vertical_khair.share.sina.SinaAgent;
import com.belvilor.android.vertical_khair.share.tencent.TencentAgent;
import com.belvilor.android.vertical_khair.ui.adapters.AbsListAdapter;
import com.belvilor.android.vertical_khair.wxapi.WXAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BlutoothShareActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private GridView mGridView;
	/**
	 * The adapter and onItemClick use this same list, so a grid position indexes it directly.
	 */
	private List<AppInfo> mShares;
	private SharesAdapter mAdapter;

	/**
	 * Tags stored in AppInfo.packageName and matched in onItemClick.
	 */
	private static final String ACTION_WEIXIN = "action_w";
	private static final String ACTION_WEIXIN_FRIEND = "action_w_f";
	private static final String ACTION_BLUTOOTH = "action_blutooth";
	private static final String ACTION_QQ = "action_qq";
	private static final String ACTION_QQ_ZONE = "action_qq_zone";
	private static final String ACTION_SINA_WEIBO = "action_s_w";

	/**
	 * The %s receives the numeric share type, so each target gets its own from= value in the link.
	 */
	private static final String SHARE_APP_URL = "http://vendor.example/appinfo.php?appname=" + Config.CLIENT_TAG
			+ "&from=app_soft_%s";
	/**
	 * The %s receives Config.CLIENT_TAG.
	 */
	private static final String IMAGE_URL = "http://www.vendor.example/screen-apk/%s/1.jpg";

	public static void invoke(Context context) {
		Intent intent = new Intent(context, BlutoothShareActivity.class);
		context.startActivity(intent);
	}

	private void initShares() {
		mShares = new ArrayList<AppInfo>();
		AppInfo appInfo = null;
		if (!StringUtil.isNull(Application.getInstance().getString(R.string.weixin_appid))) {
			appInfo = new AppInfo(getResources().getDrawable(R.drawable.ic_sns_wechat), "微信好友");
			appInfo.packageName = ACTION_WEIXIN;
			mShares.add(appInfo);
			appInfo = new AppInfo(getResources().getDrawable(R.drawable.ic_sns_friend), "微信朋友圈");
			appInfo.packageName = ACTION_WEIXIN_FRIEND;
			mShares.add(appInfo);
		}
		if (!StringUtil.isNull(Application.getInstance().getString(R.string.tencent_hl_appid))) {
			appInfo = new AppInfo(getResources().getDrawable(R.drawable.ic_sns_qq), "QQ好友");
			appInfo.packageName = ACTION_QQ;
			mShares.add(appInfo);
		}
		// QQ and Qzone are gated on the same app id, so they appear or disappear together.
		if (!StringUtil.isNull(Application.getInstance().getString(R.string.tencent_hl_appid))) {
			appInfo = new AppInfo(getResources().getDrawable(R.drawable.ic_sns_qzone), "QQ空间");
			appInfo.packageName = ACTION_QQ_ZONE;
			mShares.add(appInfo);
		}
		
		if (!StringUtil.isNull(Application.getInstance().getString(R.string.sina_wb_appkey))) {
			appInfo = new AppInfo(getResources().getDrawable(R.drawable.ic_sns_weibo), "新浪微博");
			appInfo.packageName = ACTION_SINA_WEIBO;
			mShares.add(appInfo);
		}
		
		// Added regardless of configuration, so the grid is never empty.
		appInfo = new AppInfo(getResources().getDrawable(R.drawable.ic_sns_bluetooth), "蓝牙邀请");
		appInfo.packageName = ACTION_BLUTOOTH;
		mShares.add(appInfo);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before mTitleBar is used, since BaseActivity assigns it inside setContentView;
		// a layout without the title bar would make the next line throw.
		setContentView(R.layout.layer_blutooth_share);
		initShares();
		mTitleBar.setNaviViewHide();
        mTitleBar.mTitleContent.setText(R.string.app_send_apk);
		mGridView = (GridView) findViewById(R.id.gv_shares);
		mGridView.setOnItemClickListener(this);
		mAdapter = new SharesAdapter(this);
		mAdapter.setList(mShares);
		mGridView.setAdapter(mAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AppInfo info = mShares.get(position);
		Bitmap bitmap;
		// Stays -1 if no tag matches, and is then logged as "target:-1".
		int shareType = -1;
		if (info.packageName.equals(ACTION_WEIXIN)) {
			shareType = Sharer.SHARE_TYPE_WX;
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
			// The two WX entries differ only in their share type and the final boolean argument.
			WXAgent.sendMsgToWx(getString(R.string.weixi_app_about), bitmap, getString(R.string.app_name),
					String.format(SHARE_APP_URL, shareType), false);
		} else if (info.packageName.equals(ACTION_WEIXIN_FRIEND)) {
			shareType = Sharer.SHARE_TYPE_WX_FRIEND;
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
			WXAgent.sendMsgToWx(getString(R.string.weixi_app_about), bitmap, getString(R.string.app_name),
					String.format(SHARE_APP_URL, shareType), true);
		} else if (info.packageName.equals(ACTION_SINA_WEIBO)) {
			shareType = Sharer.SHARE_TYPE_SINA_WEIBO;
			// The status text is the about text with the link appended directly after it.
			SinaAgent.getInstance().sendMsgToSinaWeibo(this, getString(R.string.weixi_app_about) + String.format(SHARE_APP_URL, shareType));
		} else if (info.packageName.equals(ACTION_QQ)) {
			shareType = Sharer.SHARE_TYPE_QQ;
			// The image URL is built from CLIENT_TAG and the link from the share type.
			TencentAgent.getInstance().sendMsgToQQ(this, getString(R.string.app_name), getString(R.string.weixi_app_about),
					String.format(IMAGE_URL, Config.CLIENT_TAG), String.format(SHARE_APP_URL, shareType));
		} else if (info.packageName.equals(ACTION_QQ_ZONE)) {
			shareType = Sharer.SHARE_TYPE_QZONE;
			TencentAgent.getInstance().sendMsgToQZone(this, getString(R.string.app_name), getString(R.string.weixi_app_about),
					String.format(IMAGE_URL, Config.CLIENT_TAG), String.format(SHARE_APP_URL, shareType));
		} else if (info.packageName.equals(ACTION_BLUTOOTH)) {
			shareType = Sharer.SHARE_TYPE_BLUTOOTH;
			// 发送蓝牙邀请
			if (checkBlutoothStatus()) {
				bluetoothInvite();
				Analytics.getInstance().event("bsc");
			} else {
				CommonUtil.showToast(this, "不支持蓝牙", Toast.LENGTH_SHORT);
			}
		}
		// Logged on every click, including when Bluetooth is unavailable.
		Analytics.getInstance().event("sva","target:"+shareType);
	}

	public boolean checkBlutoothStatus() {
		BluetoothAdapter bluetoothadapter = BluetoothAdapter.getDefaultAdapter();
		// A null default adapter means the device has no Bluetooth support.
		if (bluetoothadapter == null) {
			Toast.makeText(this, R.string.blutooth_not_support, Toast.LENGTH_SHORT).show();
			return false;
		} else {
			return true;
		}
	}

	private void bluetoothInvite() {
		try {
			PackageManager mPackageManager = getPackageManager();
			// sourceDir is the path of the installed APK, which becomes the file sent.
			String appDir = mPackageManager.getPackageInfo(getPackageName(), 0).applicationInfo.sourceDir;
			Intent localIntent = new Intent();
			localIntent.setAction("android.intent.action.SEND");
			localIntent.setType("*/*");
			localIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(appDir)));
			List<ResolveInfo> mResolveList = mPackageManager.queryIntentActivities(localIntent, 65536);
			Iterator<ResolveInfo> localIterator = mResolveList.iterator();
			ApplicationInfo mApplicationInfo = null;
			ResolveInfo info = null;
			while (localIterator.hasNext()) {
				info = localIterator.next();
				// The first resolved activity whose package name contains "bluetooth" wins, and
				// the loop stops there.
				if (info.activityInfo.packageName.contains("bluetooth")) {
					mApplicationInfo = getPackageManager().getApplicationInfo(info.activityInfo.packageName,
							PackageManager.GET_META_DATA);
					break;
				}
			}
			// mApplicationInfo is set only on a match; without it, info would just be the last
			// entry checked, so the intent is not sent.
			if (mApplicationInfo != null && info != null) {
				localIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
				startActivityForResult(localIntent, 10002);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only SinaAgent receives results here.
		SinaAgent.getInstance().shareSsoHandler(requestCode, resultCode, data);
	}
	
	public class SharesAdapter extends AbsListAdapter<AppInfo> {

		public SharesAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses recycled rows and caches their views in a ViewHolder tag to avoid repeated
			// lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_item_share, null);
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.icon = (ImageView) convertView.findViewById(R.id.img_share);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// mList is the list handed to setList in onCreate.
			AppInfo info = mList.get(position);
			holder.icon.setImageDrawable(info.icon);
			holder.name.setText(info.label);
			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView name;
		}
	}

	@Override
	public String getRefer() {
		return "psaaa";
	}
}
