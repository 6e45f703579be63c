/*
 * Given a MainActivity, decides whether to prompt the user to shrink or grow the zero-traffic
 * storage space, and shows the matching dialog, which links to SettingsActivity. The grow prompt
 * is limited by a counter stored in preferences.
 */
package com.belvilor.android.vertical_khair.components;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.download.VideoExpireder;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.ui.MainActivity;
import com.belvilor.android.vertical_khair.ui.SettingsActivity;

import java.io.File;

public class OfflineSpaceDialog {

	private static final String ADD_OFFLIEN_SPACE = "add_offlien_space";

	public static void check(final MainActivity context) {
		// Nothing is shown when the expirer's space check returns true.
		if (VideoExpireder.getInstance().checkSpace()) {
			return;
		}

		File file = new File(FileHelper.getOfflineDir());

		// The shrink prompt wins when the offline folder is larger than the free disk space. It
		// has no counter, so it can show on every check.
		if (FileHelper.getDirSize(file) > FileHelper.getAvailableDiskCount()) {
			tipReduceSpace(context);
		} else {
			int tipCount = PrefsUtil.getIntPrefs(ADD_OFFLIEN_SPACE, 0);
			// The grow prompt is shown at most three times (counter 0, 1, 2), and each time needs
			// more locally watched videos: with counter 1, more than (1+1)*20 = 40.
			if (tipCount <= 2) {
				int hisCount = HisVideoDao.getInstance().getLocalWatchVideos().size();
				if (hisCount - ((tipCount+1) *20) > 0) {
					tipAddSpace(context, tipCount);
				}
			}
		}
	}

	private static void tipReduceSpace(final Activity context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    builder.setTitle("手机空间不足");
	    builder.setMessage("空间少于" + FileHelper.formatFileSize(FileHelper.getAvailableDiskCount()) + ",建议减少0流量空间获得更好性能");

		builder.setPositiveButton("调整0流量空间", new DialogInterface.OnClickListener() {
			 @Override
			 public void onClick(DialogInterface dialog, int which) {
				SettingsActivity.invoke(context);
			 }
		});
		builder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
			}
		});
		if (!context.isFinishing()) {
			builder.show();
		}
	}

	private static void tipAddSpace(final Activity context, int tipCount) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("0流量空间已充满");
		builder.setMessage(FileHelper.formatFileSize(PrefsUtil.getLongPrefs("zerom_disk_count", Config.DEFLAUT_ZEROM_SPACE)) + "0流量空间已满,建议增加0流量空间获得更多0流量视频");

		builder.setPositiveButton("调整0流量空间", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SettingsActivity.invoke(context);
			}
		});
		builder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
			}
		});
		if (!context.isFinishing()) {
			builder.show();
			// The counter is saved only when the dialog actually shows, so a skip on a finishing
			// activity does not use up one of the three prompts.
			PrefsUtil.saveIntPrefs(ADD_OFFLIEN_SPACE, tipCount+1);
		}
	}
}
