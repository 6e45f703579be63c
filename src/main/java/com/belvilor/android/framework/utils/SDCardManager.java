package com.belvilor.android.framework.utils;

import android.os.Environment;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SDCardManager {

	public static class SDCardInfo {
		public String path;
		public boolean isExternal;

		public SDCardInfo(String path, boolean isExternal) {
			this.path = path;
			this.isExternal = isExternal;
		}
	}

	public static String getDefauleSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * 根目录后缀: 外置卡只能写应用私有目录
	 */
	public static String getRootDirSuffix(boolean isExternal) {
		return isExternal ? "/Android/data/" + Application.getInstance().getPackageName() + "/files" : "/" + Config.PACKAGE_ID;
	}

	/**
	 * 主存储区和已挂载的外置卡, path 为各自的应用根目录
	 */
	public static List<SDCardInfo> getExternalStorageDirectory() {
		List<SDCardInfo> list = new ArrayList<SDCardInfo>();
		list.add(new SDCardInfo(getDefauleSDCardPath() + getRootDirSuffix(false), false));
		File[] dirs = Application.getInstance().getExternalFilesDirs(null);
		for (int i = 1; i < dirs.length; i++) {
			if (dirs[i] != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dirs[i]))) {
				list.add(new SDCardInfo(dirs[i].getAbsolutePath(), true));
			}
		}
		return list;
	}
}
