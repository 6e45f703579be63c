package com.belvilor.android.framework.parser;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 站点地址(type 8)解析: 站点地址返回 m3u8 播放列表; 多码率列表按清晰度选码率
 * (NORMAL 最低, SUPER 最高), 分段地址按列表地址补全
 */
public class VideoSiteParser extends AbstractParser {

	private static final Pattern BANDWIDTH = Pattern.compile("BANDWIDTH=(\\d+)");
	private static VideoSiteParser instance;
	/** 解析结果与当前网络相关, 网络变化时由 init() 清空 */
	private Map<String, List<String>> mCache = new ConcurrentHashMap<String, List<String>>();

	private VideoSiteParser() {
	}

	public static synchronized VideoSiteParser getInstance() {
		if (instance == null) {
			instance = new VideoSiteParser();
		}
		return instance;
	}

	public void init() {
		mCache.clear();
	}

	@Override
	protected List<String> parseUrls(Video video, VideoResolu vr) {
		String key = vr.resolu + "|" + vr.playUrl.url;
		List<String> urls = mCache.get(key);
		if (urls == null) {
			try {
				urls = readPlaylist(vr.playUrl.url, vr.resolu);
			} catch (Exception e) {
				LogUtil.e(e);
				return new ArrayList<String>();
			}
			if (!urls.isEmpty()) {
				mCache.put(key, urls);
			}
		}
		vr.resoluType = vr.resolu.ordinal() + 1;
		return new ArrayList<String>(urls);
	}

	private List<String> readPlaylist(String url, VideoResolu.Resolu resolu) throws MalformedURLException {
		List<String> urls = new ArrayList<String>();
		String body = ServiceManager.getNetworkService().getSync(url);
		if (StringUtil.isNull(body) || !body.trim().startsWith("#EXTM3U")) {
			return urls;
		}
		String[] lines = body.trim().split("\\s*\n\\s*");
		String variant = null;
		long best = 0;
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].startsWith("#EXT-X-STREAM-INF") && i + 1 < lines.length) {
				Matcher m = BANDWIDTH.matcher(lines[i]);
				long bw = m.find() ? Long.parseLong(m.group(1)) : 0;
				i++;
				if (variant == null || (resolu == VideoResolu.Resolu.SUPER ? bw > best : bw < best)) {
					variant = lines[i];
					best = bw;
				}
			} else if (lines[i].length() > 0 && !lines[i].startsWith("#")) {
				urls.add(new URL(new URL(url), lines[i]).toString());
			}
		}
		return variant == null ? urls : readPlaylist(new URL(new URL(url), variant).toString(), resolu);
	}
}
