package com.belvilor.android.framework.local;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.net.HttpRequester;
import com.belvilor.android.framework.store.dao.AppInfoDao;
import com.belvilor.android.framework.store.model.AppInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.PrefsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 上传本机安装的应用(非系统应用), 只上传尚未上传过的
 */
public class LocalApps {

	public static void uploadLocalApps(Context context) {
		final PackageManager pm = context.getApplicationContext().getPackageManager();
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<AppInfo> apps = getDeltaApps(pm);
				if (CommonUtil.isEmpty(apps)) {
					return;
				}
				StringBuilder sb = new StringBuilder();
				for (AppInfo app : apps) {
					if (sb.length() > 0) {
						sb.append("|");
					}
					sb.append("name:").append(app.packageName).append(";label:").append(app.label.replaceAll("[;|]", ""));
				}
				if (upload("uploadApps.json", "apps", sb.toString())) {
					AppInfoDao.getInstance().save(apps);
				}
			}
		}).start();
	}

	private static List<AppInfo> getDeltaApps(PackageManager pm) {
		Set<String> saved = new HashSet<String>();
		for (AppInfo app : AppInfoDao.getInstance().getAll()) {
			saved.add(app.packageName);
		}
		List<AppInfo> apps = new ArrayList<AppInfo>();
		for (ApplicationInfo ai : pm.getInstalledApplications(0)) {
			if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !saved.contains(ai.packageName)) {
				AppInfo app = new AppInfo();
				app.packageName = ai.packageName;
				app.label = String.valueOf(pm.getApplicationLabel(ai));
				apps.add(app);
			}
		}
		return apps;
	}

	/**
	 * POST 本地信息, 返回200时为true
	 */
	static boolean upload(String path, String name, String value) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(name, value);
		params.put("appName", Config.CLIENT_TAG);
		params.put("sid", DeviceUtil.getMacAddress());
		String ts = String.valueOf(System.currentTimeMillis());
		params.put("ts", ts);
		params.put("hash", Config.generalPbKey(Application.getInstance().getPackageName() + Config.CLIENT_TAG + ts));
		HttpRequester requester = new HttpRequester();
		requester.setParams(params);
		String url = "http://video-service.example/v2.1/m/and/" + PrefsUtil.getProfile() + "/" + path;
		return ServiceManager.getNetworkService().postSync(url, requester) == 200;
	}
}
