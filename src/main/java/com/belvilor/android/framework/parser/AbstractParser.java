package com.belvilor.android.framework.parser;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;

import java.util.List;

/**
 * 播放地址解析: 把 vr.playUrl 解析为 vr.urls, 并记录解析事件
 */
public abstract class AbstractParser {

	public void getVideoDownloadUrl(Video video, VideoResolu vr, boolean isPlay) {
		long start = System.currentTimeMillis();
		vr.urls = parseUrls(video, vr);
		boolean ok = !CommonUtil.isEmpty(vr.urls);
		if (!ok) {
			vr.resoluType = 0;
		}
		Analytics.getInstance().event("pup", "wid:" + video.wid, "ft:" + vr.resoluType, "ru:" + vr.resolu.toString(),
				"index:" + vr.index, "r:" + (ok ? 1 : 0), "pd:" + (isPlay ? "p" : "d"), "seq:" + video.sequenceId,
				"tm:" + (System.currentTimeMillis() - start), "h:" + CommonUtil.getUrlHost(vr.playUrl.url));
	}

	/**
	 * @return 分段地址 (ArrayList), 解析失败时为空; 成功时设置 vr.resoluType
	 */
	protected abstract List<String> parseUrls(Video video, VideoResolu vr);
}
