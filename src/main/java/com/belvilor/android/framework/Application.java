/*
 * An Application subclass that stores itself as a static singleton when it is created. It then
 * runs start-up in a fixed order: config assets, the file helper, the shared image fetcher, the
 * service registry and the analytics online config. It also has version lookups and static checks
 * on running processes and services.
 */
package com.belvilor.android.framework;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.umeng.analytics.MobclickAgent;
import com.belvilor.android.framework.image.ImageFetcher;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;

import java.util.List;

public class Application extends android.app.Application {
	private static Application singleton;
    private ImageFetcher imageFetcher;

	public static Application getInstance() {
		return singleton;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// This is assigned before init() because Config.init() reads the assets through
		// getInstance(), and getInstance() returns null until this line runs.
		singleton = this;
		init();
	}

    public void init() {
        Config.init();
        FileHelper.init();
        getImageFetcher();
	    ServiceManager.init(singleton);
	    MobclickAgent.updateOnlineConfig(this);
    }

    @Override
    public void onLowMemory() {
        // imageFetcher is not null here, because init() already created it through
        // getImageFetcher().
        imageFetcher.clearCache();
        super.onLowMemory();
    }

    @Override
    public void sendBroadcast(Intent intent) {
        // Every broadcast sent through this context carries the app's package name under the
        // "package" extra.
        intent.putExtra("package", getInstance()
                .getPackageName());
        super.sendBroadcast(intent);
    }

	public int  getVersionCode(){
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// -1 here, and the empty string in getVersionName(), mean the package info lookup
			// failed.
			return -1;
		}
	}
	
	public String  getVersionName(){
		try {
			return getPackageManager().getPackageInfo(getPackageName(),0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

    public ImageFetcher getImageFetcher() {
        // The fetcher is created once, on first call, with its memory cache size percent set to
        // 0.2.
        if(imageFetcher == null){
            imageFetcher = new ImageFetcher(this);
            imageFetcher.setMemCacheSizePercent(this, 0.2f);
        }
        return imageFetcher;
    }

	public static boolean isTopActivity(Context ctx, String packageName){
		ActivityManager am = (ActivityManager)ctx.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		if(CommonUtil.isEmpty(list))
			return false;
		// Only the first running process is checked, and 100 is
		// RunningAppProcessInfo.IMPORTANCE_FOREGROUND, so this is true only when that process is
		// in the foreground and has the name packageName.
		return (100 == list.get(0).importance) && list.get(0).processName.equals(packageName);
	}

	public static boolean isRuningService(Context ctx, String serviceName){
        boolean isRuning = false;
		ActivityManager am = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
		// At most 200 running services are returned, and each is matched on its full class name.
		List<ActivityManager.RunningServiceInfo> runningServiceInfos = am.getRunningServices(200);
		if(!CommonUtil.isEmpty(runningServiceInfos)){
			for(ActivityManager.RunningServiceInfo runningServiceInfo : runningServiceInfos){
				if(runningServiceInfo.service.getClassName().equals(serviceName)){
					isRuning = true;
                    break;
				}
			}
		}
		return isRuning;
	}
}
