/*
 * Turns a Video's candidate URLs into resolved play or download URLs held in a VideoResolu. parse
 * tries each candidate in list order, recording its position and value in vr, and parseByType
 * sends it to the shared VideoSiteParser when its type is 8, or otherwise to the ThirdCdnParser
 * this instance owns.
 */
package com.belvilor.android.framework.parser;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;

public class VideoUrlParser {
	private AbstractParser mThirdCdnParser;

	public VideoUrlParser() {
		mThirdCdnParser = new ThirdCdnParser();
	}

	// 第三方CDN解析
	public void getVideoUrlForThirdCdn(Video video, VideoResolu videoResolu,
			boolean isPlay) {
		this.mThirdCdnParser.getVideoDownloadUrl(video, videoResolu, isPlay);
	}

	//站点解析
	public void getVideoUrlForSiteParser(Video video, VideoResolu videoResolu,
			boolean isPlay) {
		VideoSiteParser.getInstance().getVideoDownloadUrl(video, videoResolu, isPlay);
	}

	// 视频解析
	public void parse(Video video, VideoResolu vr, boolean isPlay) {
		if(!CommonUtil.isEmpty(video.getUrls())) {
			for (int i = 0; i < video.getUrls().size(); i++) {
				vr.index = i;
				vr.playUrl = video.getUrls().get(i);
				parseByType(video, vr, isPlay);
				// The first candidate after which vr.urls is non-empty wins; if none fills it, vr
				// is left holding the last candidate's index and playUrl.
				if(!CommonUtil.isEmpty(vr.urls)) {
					break;
				}
			}
		} else {
			//解析错误统计
			analyticsParse(video.wid, vr.resolu.toString(), isPlay, video.sequenceId);
		}
	}

	public void parseByType(Video video, VideoResolu vr, boolean isPlay) {
		// Without a playUrl there is nothing to dispatch, so no parser runs.
		if(vr == null || vr.playUrl == null) {
			return;
		}
		if(vr.playUrl.type == 8){
			getVideoUrlForSiteParser(video, vr, isPlay);
		} else {
			getVideoUrlForThirdCdn(video, vr, isPlay);
		}
	}

	private void analyticsParse(String wid, String resolu, boolean isPlay, long seq) {
		Analytics.getInstance().event("pup", "wid:" + wid, "ft:" + 0, "ru:" + resolu, "index:" + -1,
				"r:" + 0, "pd:" + (isPlay ? "p" : "d"), "seq:" + seq, "tm:" + 0, "h:" + "");
	}
}
