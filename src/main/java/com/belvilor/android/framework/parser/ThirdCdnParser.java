package com.belvilor.android.framework.parser;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 第三方CDN地址: 地址即为可直接播放、下载的单个视频文件
 */
public class ThirdCdnParser extends AbstractParser {

	@Override
	protected List<String> parseUrls(Video video, VideoResolu vr) {
		List<String> urls = new ArrayList<String>();
		if (!StringUtil.isNull(vr.playUrl.url)) {
			urls.add(vr.playUrl.url);
			vr.resoluType = VideoResolu.Resolu.NORMAL.ordinal() + 1;
		}
		return urls;
	}
}
